/*
 * Signs in against a live server by posting the user id to qLogin.action, then stores the returned
 * data as user_info. It then builds MyAccountActivity under Robolectric and idles the main looper
 * until the background replies have landed. Only then does it read and draw the window.
 */
package com.galvevo.tthd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.galvevo.tthd.common.util.ConstantValue;
import com.galvevo.tthd.common.util.FileUtil;
import com.galvevo.tthd.common.util.OkHttpUtil;
import com.galvevo.tthd.tthd.activity.MyAccountActivity;
import com.galvevo.tthd.tthd.bean.BaseAppDto;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The start: opens 我的账户 as user -Dtthd.user (default 1001) against the server at
 * -Dtthd.server, prints the screen's visible texts top to bottom and saves it as
 * target/screen-&lt;user&gt;.png. Run: mvn -q test -Dtest=StartApp -Dtthd.user=1001
 * <p>
 * Sign-in stand-in: this part has no login screen, so the start signs in as sign-in would, by
 * asking qLogin.action for the user's record and storing it as user_info.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        String userId = System.getProperty("tthd.user", "1001");
        QuickloginFormBean user = new QuickloginFormBean();
        user.setUser_id(userId);
        Gson gson = new Gson();
        // Only user_id is set, so the JSON sent as the inputParameter form field holds just that
        // key.
        Request request = new Request.Builder().url(ConstantValue.SERVER_ADDRESS_SYS + "qLogin.action")
                .post(new FormBody.Builder().add("inputParameter", gson.toJson(user)).build()).build();
        BaseAppDto reply = gson.fromJson(OkHttpUtil.execute(request).body().string(), BaseAppDto.class);
        // On refusal nothing is stored and no screen is built.
        if (!"1".equals(reply.getCode())) {
            System.out.println("sign-in refused: " + reply.getMessage());
            return;
        }
        // data is re-encoded and read back as the bean, so keys with no matching field are
        // dropped. A number such as 500 comes back as "500.0", since Gson first read it as a
        // Double.
        FileUtil.saveFile(RuntimeEnvironment.getApplication(), "user_info",
                gson.fromJson(gson.toJson(reply.getData()), QuickloginFormBean.class));

        Activity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Runs for about two seconds in steps of 20 ms. Each idle runs the Handler messages that
        // pool threads have queued for the main looper, so the screen shows the server's replies.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The size comes from the layout that setup() made under the w360dp-h640dp qualifier.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target does not
        // exist.
        File png = new File("target/screen-" + userId + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    /** Prints each shown text on its own line, a horizontal row's texts on one line. */
    private static void print(View view) {
        // A horizontal LinearLayout prints as one line; for example, TextViews "押金" and "500 元"
        // give "押金  500 元". A hidden row prints nothing, because collect checks isShown.
        if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
            StringBuilder row = new StringBuilder();
            collect(view, row);
            if (row.length() > 0) {
                System.out.println(row.toString().trim());
            }
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            // A hidden ViewGroup lands here too and prints nothing, because collect returns at
            // once.
            StringBuilder line = new StringBuilder();
            collect(view, line);
            if (line.length() > 0) {
                System.out.println(line.toString().trim());
            }
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their text is taken too, and an empty text adds
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Two spaces separate the texts in a row, and print's trim removes the trailing pair.
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
