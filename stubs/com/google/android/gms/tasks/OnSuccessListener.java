// Stand-in for Google Play services Tasks' OnSuccessListener. Declared in Java, as the real one is, so a
// Kotlin listener of a Task<Void> takes the null result without a null check.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
