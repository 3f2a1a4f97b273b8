package com.norvania.cinema;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cinemaserver.CinemaServer;
import io.rong.app.database.DBManager;
import io.rong.app.database.DaoSession;
import io.rong.imkit.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The tests' helper: the stand-in server, waiting for Volley's replies on the main looper. */
public final class TestSupport {
    private static CinemaServer server;

    private TestSupport() {
    }

    /**
     * Starts a fresh stand-in server on the port that http_url names (stopping the previous one), and empties the
     * local chat database, whose singleton outlives a test.
     */
    public static CinemaServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        DaoSession db = DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
        db.getFriendDao().deleteAll();
        db.getGroupsDao().deleteAll();
        for (int i = 0; ; i++) {
            try {
                server = CinemaServer.start(CinemaServer.PORT);
                return server;
            } catch (BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Signs a member in through LoginActivity with phone and password, as the member would. */
    public static void signIn(String phone, String password) throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.login_enter).performClick();
        waitFor(() -> login.isFinishing());
    }

    /** The main screen with its mine tab tapped, and the screens it opened on start (the city picker) left behind. */
    public static MainActivity mineTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.me_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** The intent of the screen the activity started next, after checking its class. */
    public static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row a RecyclerView shows at position, bound by its adapter (click listener and tag included). */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** One row of a RecyclerView bound at first, then bound again at second, as a recycled row is. */
    @SuppressWarnings("unchecked")
    public static View rebound(RecyclerView list, int first, int second) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, second);
        return holder.itemView;
    }

    /** The row a ListView shows at position, as its adapter builds it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the IM conversation screen as its rong:// link does and sends each text from it as the signed-in member. */
    public static ConversationActivity sendTexts(String type, String targetId, String... texts) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.norvania.cinema/conversation/" + type + "?targetId=" + targetId));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
        for (String text : texts) {
            ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
            chat.findViewById(R.id.rc_send).performClick();
        }
        return chat;
    }

    /** Runs the main looper until the condition holds (the replies of the stand-in server arrive there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
