/*
 * Feeds a RecyclerView of Contact rows that loads more items as the user scrolls. A null entry in
 * the list marks a loading row, which gets the progress layout. Every other entry binds its title,
 * description and video text, plus an image that Glide loads from
 * WebServices.teacherActivityImageUrl followed by the contact's image name. The constructor adds a
 * scroll listener that calls OnLoadMoreListener.onLoadMore once the last item is visible. The
 * isLoading flag blocks further calls until the owner calls setLoaded. setOnLoadMoreListener must
 * be called before the list can be scrolled to its end, because the listener is called directly.
 */
package com.galbeno.chintamani.Adaptor;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galbeno.chintamani.Classes.Contact;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view types are returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * The flag is true from the moment onLoadMore fires until setLoaded is called. This stops each
     * scroll event from firing another load while a page is being fetched.
     */
    private boolean isLoading;
    private Activity activity;
    private List<Contact> contacts;

    public ContactAdapter(Activity activity, List<Contact> contacts, RecyclerView recyclerView) {
        this.activity = activity;
        this.contacts = contacts;

        // The cast requires a LinearLayoutManager to be set on the RecyclerView before this
        // adapter is built.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 10 items at positions 0 to 9, the load fires when position 9
                // becomes visible, since totalItemCount - 1 is 9. The check runs on any scroll,
                // including an upward scroll while the last item is still shown.
                if (!isLoading && lastVisibleItem == totalItemCount - 1) {
                    isLoading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Call this once the new page is in the list; until then, no further load is requested.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder added by the owner shows as the loading row; removing it again is up
        // to the owner.
        return contacts.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.contact_item_row, parent, false);
            return new UserViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.contact_progress_row, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no data, so only a UserViewHolder is filled in.
        if (holder instanceof UserViewHolder) {
            Contact contact = contacts.get(position);
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.txtTitle.setText(contact.getTitle());
            userViewHolder.txtDescription.setText(contact.getDescription());
            userViewHolder.txtVideoTest.setText(contact.getVideotest());
            Glide.with(activity).load(WebServices.teacherActivityImageUrl + contact.getImage()).into(userViewHolder.imgActivity);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View view) {
            super(view);
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtDescription, txtVideoTest;
        ImageView imgActivity;

        UserViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtVideoTest = (TextView) view.findViewById(R.id.txtVideoTest);
            imgActivity = (ImageView) view.findViewById(R.id.imgActivity);
        }
    }
}
