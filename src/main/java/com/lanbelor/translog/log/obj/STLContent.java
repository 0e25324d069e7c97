package com.lanbelor.translog.log.obj;

import com.lanbelor.translog.log.msg.STL;

/**
 * A content added to a transaction log, e.g. one message.
 */
public abstract class STLContent<T> {

	private T content;
	private String description;

	public STLContent(T content, String description) {
		this.content = content;
		this.description = description;
	}

	public T getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Adds the content's IDs and context to the stl.
	 */
	public abstract String add(STL stl, STLLevel level);

	/**
	 * @return the encoded content, or null when it cannot be encoded
	 */
	protected abstract byte[] write(STL stl);

	public abstract T read(byte[] bytes);

	public abstract String getType();

	/**
	 * The encoded content as the stl logs it.
	 */
	public byte[] encode(STL stl) {
		return write(stl);
	}
}
