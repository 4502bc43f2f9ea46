/*
 * Start screen: asks for storage access when read access is missing, then offers three buttons.
 * Each button stores its mode code in the static action and opens the folder grid. The trim screen
 * reads action later to choose its next step, so the click handler sets it before the grid opens.
 */
package bg.vd.slowvid;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * The start screen: picks the mode (slow or fast, reverse, loop) and opens the folder grid.
 */
public class BG_MainActivity extends AppCompatActivity {

    /**
     * The chosen mode: "sm", "rev" or "loop". The trim screen reads it to pick the next screen.
     */
    public static String action;
    TextView title, slow_fast, reverse, loop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_main);
        BG_Help.FS(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are asked together; the request does not block, so the screen is
            // built whatever the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        title = findViewById(R.id.title);
        slow_fast = findViewById(R.id.slow_fast);
        reverse = findViewById(R.id.reverse);
        loop = findViewById(R.id.loop);
        setClick(slow_fast, "sm");
        setClick(reverse, "rev");
        setClick(loop, "loop");
        setLay();
    }

    void setClick(View button, final String mode) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the next screen starts, because later screens only read it and never
                // set it.
                action = mode;
                BG_Help.nextwithnew(BG_MainActivity.this, BG_VideoFolderActivity.class);
            }
        });
    }

    void setLay() {
        title.setTypeface(BG_Help.getTypeface(this, "arialbd.ttf"));
        for (TextView button : new TextView[]{slow_fast, reverse, loop}) {
            button.setTypeface(BG_Help.getTypeface(this, "arialbd.ttf"));
            // 970 x 180 design pixels with 50 above each button, all scaled by screen width since
            // byHeight is false.
            BG_Help.setSize(button, 970, 180, false);
            BG_Help.setMargin(button, 0, 50, 0, 0, false);
        }
    }
}
