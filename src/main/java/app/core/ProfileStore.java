/*
 * Keeps the whole profile list as one serialized ArrayList in the app's files directory. Every
 * change reads the list, edits it in memory and rewrites the file. Each public method is
 * synchronized on the class, so the read-edit-write steps of two threads can't interleave. The
 * file path needs DMiniBrowserApp's context, so the application must already be created.
 */
package app.core;

import com.github.shadowsocks.database.Profile;
import com.tools.dminibrowser.DMiniBrowserApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The VPN profiles, kept in a file of the app so that they survive a restart.
 */
public final class ProfileStore {
    private static final String FILE_NAME = "profiles";

    @SuppressWarnings("unchecked")
    public static synchronized List<Profile> getAllProfiles() {
        File file = file();
        // With no file yet the store is empty, so first use needs no setup.
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<Profile>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // An unreadable file becomes an unchecked IllegalStateException, which createProfile
            // and deleteProfile also pass on.
            throw new IllegalStateException("Profiles unreadable", e);
        }
    }

    /**
     * Stores the profile under an id one above the highest stored (1 in an empty store) and returns
     * it with that id.
     */
    public static synchronized Profile createProfile(Profile profile) throws IOException {
        List<Profile> profiles = getAllProfiles();
        // With stored ids 3 and 7 the new profile gets 8. Once the highest id is deleted, the next
        // profile created gets that id again.
        long id = 0;
        for (Profile p : profiles) {
            id = Math.max(id, p.getId());
        }
        profile.setId(id + 1);
        profiles.add(profile);
        write(profiles);
        return profile;
    }

    public static synchronized void deleteProfile(long id) throws IOException {
        List<Profile> profiles = getAllProfiles();
        // An id that isn't stored leaves the list as it was, and the file is still rewritten.
        profiles.removeIf(p -> p.getId() == id);
        write(profiles);
    }

    private static void write(List<Profile> profiles) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
            // Copying into an ArrayList means the stored object is always the type that
            // getAllProfiles casts back.
            out.writeObject(new ArrayList<>(profiles));
        }
    }

    private static File file() {
        return new File(DMiniBrowserApp.getContext().getFilesDir(), FILE_NAME);
    }
}
