/*
 * Shows the user terms at launch, opens MainActivity once they are agreed to and simply closes
 * when they are refused.
 */
package com.brimemex.secret.one;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class LaunchActivity extends Activity {

    private String TAG = "LaunchActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // A launcher start into a task that already holds other activities finishes at once, so a
        // second launch flow is not stacked on the existing task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        UserTermManager.getInstance().openUserTerm(LaunchActivity.this, new UserTermManager.IUserTermListener() {
            @Override
            public void agree() {
                Log.d(TAG, "UserTermManager agree");
                Intent intent =new Intent(LaunchActivity.this, MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity in this task forward instead of
                // starting another, and finish then removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }

            @Override
            public void disagree() {
                Log.d(TAG, "UserTermManager disagree");
                finish();
            }
        });
    }
}
