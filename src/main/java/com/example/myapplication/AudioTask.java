/*
 * Runnable that carries three strings and an action code, and runs one of several background jobs
 * chosen by that code. Actions 0 to 3 store or remove an audio record built from the three strings
 * in one of two local databases. Any other action sends a password change to the server. The
 * constructor only stores values and all work happens in run(). It is handed to an executor
 * because both the database calls and the synchronous Retrofit execute() block. For actions 0 to 3
 * the target must be a MainActivity.AudioUploadCallback, and for any other action a MainActivity;
 * a wrong type fails with ClassCastException.
 */
package com.example.myapplication;

import com.example.myapplication.Tool.RetrofitClient;
import com.example.myapplication.api.AuthApi;
import com.example.myapplication.model.ApiResponse;
import com.example.myapplication.model.AudioEntity;

import retrofit2.Response;

public final class AudioTask implements Runnable {
    public final int action;
    /**
     * Typed as Object because the class it must have depends on action; see run().
     */
    public final Object target;
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;

    public AudioTask(String firstValue, String secondValue, String thirdValue, int action, Object target) {
        this.action = action;
        this.target = target;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public final void run() {
        String third = this.thirdValue;
        String second = this.secondValue;
        String first = this.firstValue;
        // Actions 0 and 3 both insert into database, 1 deletes from it, and 2 inserts into
        // secondDatabase; each builds a fresh AudioEntity from (first, second, third).
        switch (this.action) {
            case 0:
                ((MainActivity.AudioUploadCallback) target).activity.database.AudioDao().insert(new AudioEntity(first, second, third));
                return;
            case 1:
                ((MainActivity.AudioUploadCallback) target).activity.database.AudioDao().delete(new AudioEntity(first, second, third));
                return;
            case 2:
                ((MainActivity.AudioUploadCallback) target).activity.secondDatabase.AudioDao().insert(new AudioEntity(first, second, third));
                return;
            case 3:
                ((MainActivity.AudioUploadCallback) target).activity.database.AudioDao().insert(new AudioEntity(first, second, third));
                return;
            default:
                // Any other action is a password change: first is the username, second the old
                // password and third the new one, the order ChangePasswordClickListener passes
                // with action 4.
                MainActivity mainActivity = (MainActivity) target;
                try {
                    // Each password is encrypted together with the username before it is sent.
                    String oldPassword = MainActivity.encryptPayload(first, second);
                    String newPassword = MainActivity.encryptPayload(first, third);
                    Response<ApiResponse<Void>> response = RetrofitClient.getClient(mainActivity.authToken).create(AuthApi.class).modifyPassword(new LoginActivity.ChangePasswordRequest(first, oldPassword, newPassword)).execute();
                    // The response goes to the UI thread whatever its status, since views may only
                    // be touched there; encryption or network exceptions go to ErrorReportTask
                    // instead.
                    mainActivity.runOnUiThread(new BackgroundTaskRunnable(5, mainActivity, response));
                    return;
                } catch (Exception ex) {
                    mainActivity.runOnUiThread(new ErrorReportTask(mainActivity, ex, 1));
                    return;
                }
        }
    }
}
