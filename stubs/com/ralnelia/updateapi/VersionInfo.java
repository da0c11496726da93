// Stand-in for the maker's update library, which can't be had here: a version's code and name.
package com.ralnelia.updateapi;

public class VersionInfo {
	public final int code;
	public final String name;

	public VersionInfo(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public String toString() {
		return name + " (" + code + ")";
	}
}
