/*
 * Contact form screen where the user enters a name, email, song and message. Pressing send
 * validates the fields in order, then posts them as a form on a background thread. The result
 * comes back to a Handler on the main thread as message.what 1 for success or 0 for failure.
 * Success shows a confirmation dialog and failure shows a toast; the progress bar is hidden in
 * both cases. Confirming the dialog clears the fields and leaves the screen.
 */
package weltevan.virtues.ag.appradio.pro;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.Normalizer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressLint(value={"HandlerLeak"})
public class ContatoActivity extends AppCompatActivity {
    // Form field name under which the song text is posted.
    public String assunt = "assunto";
    public EditText edtEmail;
    public EditText edtMensagem;
    public EditText edtMusica;
    public EditText edtNome;
    public ProgressBar progressBar;

    // Empties all four inputs; called from the success dialog before leaving.
    public final void clearFields() {
        this.edtNome.setText("");
        this.edtEmail.setText("");
        this.edtMensagem.setText("");
        this.edtMusica.setText("");
    }

    // Returns true only for an EditText with non-empty text. Otherwise it sets the error message
    // on the field and moves focus to it; a view that is not an EditText gives false with no error
    // shown.
    public final boolean requireFilled(View view, String message) {
        boolean result = false;
        if (view instanceof EditText) {
            EditText editText = (EditText)view;
            if (!TextUtils.isEmpty(editText.getText())) {
                result = true;
            } else {
                editText.setError(message);
                editText.setFocusable(true);
                editText.requestFocus();
            }
        }
        return result;
    }

    @SuppressLint(value={"NewApi"})
    public final boolean validateEmail(View view, String message) {
        boolean result = false;
        EditText editText = (EditText)view;
        if (Patterns.EMAIL_ADDRESS.matcher(editText.getText()).matches()) {
            result = true;
        } else {
            editText.setError(message);
            editText.setFocusable(true);
            editText.requestFocus();
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_contato);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow acts like back; every item is reported as handled.
        if (menuItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    /** Removes diacritics so that only ASCII characters remain. */
    @SuppressLint(value={"NewApi"})
    public final String stripAccents(String text) {
        // NFD splits a letter such as "é" into "e" plus a combining accent, which the ASCII filter
        // then deletes, so "José" becomes "Jose". Characters with no ASCII base are removed
        // entirely. On an exception, the text is returned as it stood at that point.
        try {
            text = Normalizer.normalize(text, Normalizer.Form.NFD);
            text = text.replaceAll("[^\\p{ASCII}]", "");
        }
        catch (Exception ignored) {
        }
        return text;
    }

    public final void initViews() {
        this.edtNome = this.findViewById(R.id.edtNome);
        this.edtEmail = this.findViewById(R.id.edtEmail);
        this.edtMensagem = this.findViewById(R.id.edtTexto);
        this.edtMusica = this.findViewById(R.id.edtMusica);
        this.progressBar = this.findViewById(R.id.progressBar);
        // Built on the main thread during onCreate, so handleMessage runs there and may touch
        // views and show dialogs; the worker thread only sends messages.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // 1 means the server answered with a successful status; anything else, including a
                // network error, shows the failure toast.
                if (message.what == 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ContatoActivity.this).create();
                    alertDialog.setTitle(ContatoActivity.this.getString(R.string.confirm));
                    alertDialog.setMessage(ContatoActivity.this.getString(R.string.confirm_msg));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ContatoActivity.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ContatoActivity.this.clearFields();
                            ContatoActivity.this.onBackPressed();
                        }
                    });
                    alertDialog.show();
                } else {
                    Toast.makeText(ContatoActivity.this, ContatoActivity.this.getString(R.string.erro_msg4), Toast.LENGTH_SHORT).show();
                }
                ContatoActivity.this.progressBar.setVisibility(View.INVISIBLE);
            }
        };
        this.findViewById(R.id.bt_enviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks short-circuit in the order name, email, song, message, so only the
                // first failing field gets the error and focus.
                if (ContatoActivity.this.requireFilled(ContatoActivity.this.edtNome, ContatoActivity.this.getString(R.string.campos))
                        && ContatoActivity.this.validateEmail(ContatoActivity.this.edtEmail, ContatoActivity.this.getString(R.string.campos))
                        && ContatoActivity.this.requireFilled(ContatoActivity.this.edtMusica, ContatoActivity.this.getString(R.string.campos))
                        && ContatoActivity.this.requireFilled(ContatoActivity.this.edtMensagem, ContatoActivity.this.getString(R.string.campos))) {
                    // Stays visible until the handler receives the result.
                    ContatoActivity.this.progressBar.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            OkHttpClient okHttpClient = new OkHttpClient();
                            Request.Builder builder = new Request.Builder().url("https://www.radio-contact.example/contato_radio_salvar.php");
                            // Name, song and message have accents stripped; the email is sent as
                            // typed.
                            FormBody.Builder formBuilder = new FormBody.Builder().add("nome", ContatoActivity.this.stripAccents(ContatoActivity.this.edtNome.getText().toString()));
                            formBuilder = formBuilder.add("email", ContatoActivity.this.edtEmail.getText().toString());
                            formBuilder = formBuilder.add(ContatoActivity.this.assunt, ContatoActivity.this.stripAccents(ContatoActivity.this.edtMusica.getText().toString()));
                            // Newlines become "<br/>" before stripping, so line breaks survive as
                            // markup.
                            String mensagem = ContatoActivity.this.stripAccents(ContatoActivity.this.edtMensagem.getText().toString().replace("\n", "<br/>"));
                            // Also sends app and radio identifiers from resources, plus the OS
                            // release and the device maker and model.
                            FormBody formBody = formBuilder.add("mensagem", mensagem).add("cliente", ContatoActivity.this.getResources().getString(R.string.idApp)).add("radio", ContatoActivity.this.getResources().getString(R.string.radApp)).add("sistema", "Android " + Build.VERSION.RELEASE).add("dispositivo", Build.MANUFACTURER + " - " + Build.MODEL).build();
                            Request request = builder.post(formBody).build();
                            try {
                                // execute blocks, which is why this runs on its own thread; the
                                // response is closed at once because only its status code is read.
                                Response response = okHttpClient.newCall(request).execute();
                                response.close();
                                message.what = response.isSuccessful() ? 1 : 0;
                                handler.sendMessage(message);
                            }
                            catch (Exception exception) {
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
            }
        });
    }

}
