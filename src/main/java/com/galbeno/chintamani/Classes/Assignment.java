/*
 * Holds one assignment's id, date, title, subject, teacher, details and three image URLs, all as
 * strings. Every field is set through the constructor. Each field has a setter except the id,
 * which can only be read.
 */
package com.galbeno.chintamani.Classes;

public class Assignment {

	/**
	 * The fields are package-private, so other classes in this package can read and write them
	 * directly without going through the accessors.
	 */
	String assignmentId,assignmentDate,AssignmentTitle, subjectName, teacherName, assignmentDetails,assignmentImgUrl,assignmentImgUrlOne,assignmentImgUrlTwo;

	public String getAssignmentImgUrlTwo() {
		return assignmentImgUrlTwo;
	}

	public void setAssignmentImgUrlTwo(String assignmentImgUrlTwo) {
		this.assignmentImgUrlTwo = assignmentImgUrlTwo;
	}

	public String getAssignmentImgUrlOne() {
		return assignmentImgUrlOne;
	}

	public void setAssignmentImgUrlOne(String assignmentImgUrlOne) {
		this.assignmentImgUrlOne = assignmentImgUrlOne;
	}

	/**
	 * All nine parameters are Strings, so their order matters: id, date, title, subject, teacher,
	 * details, then the image URLs in the order main, one, two. The compiler cannot catch two
	 * swapped arguments.
	 */
	public Assignment(String assignmentId, String assignmentDate, String assignmentTitle,String subjectName, String teacherName, String assignmentDetails, String assignmentImgUrl, String assignmentImgUrlOne, String assignmentImgUrlTwo) {
		super();
		this.assignmentId = assignmentId;
		this.assignmentDate = assignmentDate;
		this.AssignmentTitle = assignmentTitle;
		this.subjectName = subjectName;
		this.teacherName = teacherName;
		this.assignmentDetails = assignmentDetails;
		this.assignmentImgUrl = assignmentImgUrl;
        this.assignmentImgUrlOne = assignmentImgUrlOne;
        this.assignmentImgUrlTwo = assignmentImgUrlTwo;
	}

	/**
	 * The id has a getter only, so it keeps its constructed value unless code in this package
	 * writes the field directly.
	 */
	public String getAssignmentId() {
		return assignmentId;
	}

	public String getAssignmentDate() {
		return assignmentDate;
	}

	public void setAssignmentDate(String assignmentDate) {
		this.assignmentDate = assignmentDate;
	}

	public String getAssignmentTitle() {
		return AssignmentTitle;
	}

	public void setAssignmentTitle(String assignmentTitle) {
		this.AssignmentTitle = assignmentTitle;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getAssignmentDetails() {
		return assignmentDetails;
	}

	public void setAssignmentDetails(String assignmentDetails) {
		this.assignmentDetails = assignmentDetails;
	}

	public String getAssignmentImgUrl() {
		return assignmentImgUrl;
	}

	public void setAssignmentImgUrl(String assignmentImgUrl) {
		this.assignmentImgUrl = assignmentImgUrl;
	}


}
