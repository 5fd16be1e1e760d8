/*
 * Serializable record that pairs a network endpoint (IP string and int port) with class, teacher
 * and subject names, each with a plain getter and setter.
 */
package entitys;

import java.io.Serializable;

public class ClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;


	/**
	 * Port stays 0 until setPort is called.
	 */
	private int Port;
	public int getPort(){
		return Port;
	}
	public void setPort(int port){
		Port=port;
	}
	
	private String Ip;
	public String getIp() {
		return Ip;
	}
	public void setIp(String ip){
		Ip=ip;
	}
	
	
	private String ClassName;
	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}
	
	private String TeacherName;
	public String getTeacherName(){
		return TeacherName;
	}
	
	public void setTeacherName(String teacherName){
		TeacherName=teacherName;
	}
	
	private String SubjectName;
	public String getSubjectName() {
		return SubjectName;
	}

	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
}
