/*
 * Static holder of the backend endpoints and the signed-in user, read and written directly by the
 * activities.
 */
package com.telralin;

public class parseJSON {
	/**
	 * The backend's address: the one setting for it. It points at this machine, where the stand-in
	 * server in stubs/server listens.
	 */
	public static String baseURL = "http://127.0.0.1:8086/";
	/**
	 * Each endpoint is built from baseURL once, at class load. Changing baseURL later leaves these
	 * unchanged, which is why tests overwrite them one by one.
	 */
	public static String descURL = baseURL + "property_list?";
	public static String addDetail = baseURL + "add_property";
	public static String editDetail = baseURL + "edit_property";
	public static String deleteUrl = baseURL + "delete_property?id=";

	// The signed-in user, set by MainActivity and cleared on sign out.
	public static String username = "", email = "", userId = "";
}
