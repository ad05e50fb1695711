/*
 * Saves and loads the locked package names with Java serialization in the app-private file
 * locked_app_list; the main screen writes it on each list click, and the test shows Lockservice
 * reading it when created.
 */
package mig.app.lock;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

// The locked package names, kept as a serialized ArrayList in a private file
public class ApplicationList {
	static final String FILE_NAME = "locked_app_list";

	@SuppressWarnings("unchecked")
	public ArrayList<String> deserializedArrayList(Context ctx) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					ctx.openFileInput(FILE_NAME));
			ArrayList<String> list = (ArrayList<String>) in.readObject();
			in.close();
			return list;
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	public void serializedArrayList(Context ctx, ArrayList<String> list) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					ctx.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			out.writeObject(list);
			out.close();
		} catch (Exception e) {
			// A failed write is only printed to standard output; the caller is not told.
			System.out.println("APP locker list not saved " + e);
		}
	}
}
