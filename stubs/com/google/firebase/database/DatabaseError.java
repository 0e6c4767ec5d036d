/* Stand-in for com.google.firebase.database.DatabaseError: its callers read nothing of it. */
package com.google.firebase.database;

public class DatabaseError {
}
