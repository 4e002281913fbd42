package com.galbeno.chintamani.Classes;

public class Assignment {

	String assignmentId,assignmentDate,AssignmentTitle, subjectName, teacherName, assinmentDetails,assignmentImgUrl,assignmentImgUrlOne,assignmentImgUrlTwo;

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

	public Assignment(String assignmentId, String assignmentDate, String assignmentTitle,String subjectName, String teacherName, String assinmentDetails, String assignmentImgUrl, String assignmentImgUrlOne, String assignmentImgUrlTwo) {
		super();
		this.assignmentId = assignmentId;
		this.assignmentDate = assignmentDate;
		this.AssignmentTitle = assignmentTitle;
		this.subjectName = subjectName;
		this.teacherName = teacherName;
		this.assinmentDetails = assinmentDetails;
		this.assignmentImgUrl = assignmentImgUrl;
        this.assignmentImgUrlOne = assignmentImgUrlOne;
        this.assignmentImgUrlTwo = assignmentImgUrlTwo;
	}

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

	public String getAssinmentDetails() {
		return assinmentDetails;
	}

	public void setAssinmentDetails(String assinmentDetails) {
		this.assinmentDetails = assinmentDetails;
	}

	public String getAssignmentImgUrl() {
		return assignmentImgUrl;
	}

	public void setAssignmentImgUrl(String assignmentImgUrl) {
		this.assignmentImgUrl = assignmentImgUrl;
	}


}
