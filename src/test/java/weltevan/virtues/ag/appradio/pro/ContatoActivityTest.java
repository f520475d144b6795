/*
 * Robolectric tests of the contact form against the server ApiRule starts fresh for each test.
 * fill types the four fields and presses send. The tests cover field errors with no request sent,
 * the posted form and its confirmation dialog, and the toast for an error answer or an unreachable
 * server.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContatoActivityTest {
    @Rule
    public ApiRule api = new ApiRule();
    private ContatoActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ContatoActivity.class).setup().get();
    }

    private void fill(String nome, String email, String musica, String mensagem) {
        activity.edtNome.setText(nome);
        activity.edtEmail.setText(email);
        activity.edtMusica.setText(musica);
        activity.edtMensagem.setText(mensagem);
        activity.findViewById(R.id.bt_enviar).performClick();
    }

    @Test
    public void eachMissingOrBadFieldIsMarked() {
        String campos = activity.getString(R.string.campos);
        EditText[] marked = {activity.edtNome, activity.edtEmail, activity.edtMusica, activity.edtMensagem};
        // Each row spoils one field in order (empty name, incomplete address, empty song, empty
        // message), matching marked[i].
        String[][] forms = {{"", "ana@radio.example", "Samba", "Oi"}, {"Ana", "ana@", "Samba", "Oi"},
                {"Ana", "ana@radio.example", "", "Oi"}, {"Ana", "ana@radio.example", "Samba", ""}};
        for (int i = 0; i < forms.length; i++) {
            fill(forms[i][0], forms[i][1], forms[i][2], forms[i][3]);
            assertEquals(campos, marked[i].getError().toString());
            // Clearing the error keeps the next row's check from passing on a stale mark.
            marked[i].setError(null);
        }
        assertTrue(api.api.requests.isEmpty());
    }

    @Test
    public void filledFormIsPostedAndConfirmed() throws Exception {
        fill("José", "jose@radio.example", "Canção", "Olá\nrádio");
        ApiRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Shows how the form is encoded: accents are dropped, so José becomes Jose and Canção
        // becomes Cancao, and the newline is sent as <br/>. Fixed client, radio, system and device
        // fields are appended.
        assertEquals("/contato_radio_salvar.php nome=Jose&email=jose@radio.example&assunto=Cancao&mensagem=Ola<br/>radio"
                + "&cliente=1&radio=radio&sistema=Android " + Build.VERSION.RELEASE + "&dispositivo=" + Build.MANUFACTURER + " - " + Build.MODEL,
                api.lastForm("/contato_radio_salvar.php"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the fields are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.edtNome.getText().toString());
        assertEquals("", activity.edtMensagem.getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorAnswerOrUnreachableServerShowsTheError() throws Exception {
        api.api.server.removeContext("/");
        api.api.server.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        fill("Ana", "ana@radio.example", "Samba", "Oi");
        ApiRule.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        // With the server stopped, the second send cannot connect, and that failure must also end
        // in a toast.
        api.api.stop();
        activity.findViewById(R.id.bt_enviar).performClick();
        ApiRule.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // Only the latest toast's text is checked; both failures leave the form filled and show no
        // dialog.
        assertEquals(activity.getString(R.string.erro_msg4), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Ana", activity.edtNome.getText().toString());
    }
}
