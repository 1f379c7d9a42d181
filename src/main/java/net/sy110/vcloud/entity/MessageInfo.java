/*
 * Plain data bean for one message. Every String field starts as "" rather than null, so list rows
 * can show them directly, and isNew marks messages that have not yet been shown.
 */
package net.sy110.vcloud.entity;

import java.io.Serializable;

/**
 * An alarm record or a system message. Id is the device id of the alarm source, AlarmId the id of
 * the record itself. Carried in Intents, so it is Serializable.
 */
public class MessageInfo implements Serializable {
	/**
	 * A fixed version id keeps serialized copies in Intents readable as long as the set of fields
	 * stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String name = "";
	private int type;
	private String message = "";
	private String time = "";
	private String id = "";
	private String alarmId = "";
	/**
	 * FgSystemEvent clears this when the list is shown and then saves the change.
	 */
	private boolean isNew;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
