// Replacement for Firebase Realtime Database's FirebaseDatabase: one in-memory database per process.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final DatabaseReference root = new DatabaseReference("");

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
