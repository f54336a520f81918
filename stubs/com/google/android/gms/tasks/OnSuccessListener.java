// Stand-in for Google Play services Tasks' OnSuccessListener. Java, as in the real library, so a Kotlin
// lambda takes the result as a platform type and a Task<Void>'s null result reaches it.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
