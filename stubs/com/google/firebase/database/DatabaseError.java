// Replacement for Firebase Realtime Database's DatabaseError (never raised in memory).
package com.google.firebase.database;

public class DatabaseError {
}
