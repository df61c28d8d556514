/*
 * Backup agent whose backup and restore hooks do nothing. It acts only after a restore finishes:
 * it builds an ItemDAO so that the shared database is opened, then clears every entry in
 * "PREF_SETTINGS", including the tagfilter that the list adapter reads.
 */
package tc.engsoft.bibleverses;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * 備份代理，還原完成後清除設定
 */
public class TheAutoBackupAgent extends BackupAgentHelper {

    private static final String TAG = "AutoBackupAgentHelper";

    @Override
    public void onCreate() {
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
    }

    @Override
    public void onRestoreFinished() {
        // The object is built only for its side effect of opening the database through MyDBHelper,
        // and it is dropped without close().
        new ItemDAO(getApplicationContext());

        SharedPreferences settings = this.getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);
        // commit() writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        settings.edit().clear().commit();
    }
}
