package com.fenralor.nugget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Test helper: reads what the app stored at a database path, as the app's own loaders do. */
public final class StoredValue {

    private StoredValue() {
    }

    /** The value at the path as the app reads it (maps, Long, String ...), or null. */
    public static Object read(String path) {
        return read(path, null);
    }

    /** The value at the path mapped to the type, or null. */
    public static <T> T read(String path, final Class<T> type) {
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = type == null ? snapshot.getValue() : snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        T value = (T) out[0];
        return value;
    }
}
