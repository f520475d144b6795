/*
 * The launcher activity. onCreate publishes its on-air views through static fields and binds
 * MediaPlayerService, creating the service if needed. Once connected, it hands the service its
 * play button and progress bar, stores the service in InitApp.instance and registers itself as
 * controller. From then on the service drives the button image through the PlayerController
 * methods.
 */
package android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import weltevan.virtues.ag.appradio.pro.ContatoActivity;
import weltevan.virtues.ag.appradio.pro.ListActivity;
import weltevan.virtues.ag.appradio.pro.ListProgActivity;
import weltevan.virtues.ag.appradio.pro.R;
import weltevan.virtues.ag.appradio.pro.RemovalActivity;
import weltevan.virtues.ag.appradio.pro.application.InitApp;
import weltevan.virtues.ag.appradio.pro.service.MediaPlayerService;

/**
 * The launcher screen: what is on air, the play/pause button and the ways to the other screens.
 * It binds MediaPlayerService and is the service's controller.
 */
public class eh0 extends AppCompatActivity implements PlayerController, ServiceConnection {
    /** Title, subtitle and cover of what is on air; OnAirTask and the service's resetUi set them. */
    public static TextView title;
    public static TextView presenter;
    public static ImageView image;
    public ImageButton playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The static views let OnAirTask and the service reach this screen without holding a
        // reference to it; each new creation of the screen replaces them.
        title = findViewById(R.id.title);
        presenter = findViewById(R.id.presenter);
        image = findViewById(R.id.image);
        playButton = findViewById(R.id.play);
        bindService(new Intent(this, MediaPlayerService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        MediaPlayerService service = ((MediaPlayerService.LocalBinder) binder).getService();
        // onClick's play case reads the service from here, so it depends on this having run first.
        InitApp.instance = service;
        service.playButton = playButton;
        service.progressBar = findViewById(R.id.progressBar);
        service.setController(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onDestroy() {
        // A service started through onClick's startService keeps running after this unbind.
        unbindService(this);
        super.onDestroy();
    }

    /** The buttons of the layout name this method. */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                MediaPlayerService service = InitApp.instance;
                startService(new Intent(this, MediaPlayerService.class)
                        .setAction(service.isPlayerPlaying() ? service.actionPause : service.actionPlay));
                break;
            case R.id.bt_noticias:
                startActivity(new Intent(this, ListActivity.class).putExtra("id", "noticias"));
                break;
            case R.id.bt_programacao:
                // The id extra names the list; programacao is also the list OnAirTask requests for
                // the schedule.
                startActivity(new Intent(this, ListProgActivity.class).putExtra("id", "programacao"));
                break;
            case R.id.bt_contato:
                startActivity(new Intent(this, ContatoActivity.class));
                break;
            case R.id.bt_pro:
                startActivity(new Intent(this, RemovalActivity.class));
                break;
        }
    }

    @Override
    public void close() {
        stopService(new Intent(this, MediaPlayerService.class));
        finish();
    }

    @Override
    public void pause() {
        playButton.setImageResource(R.drawable.bt_play);
    }

    @Override
    public void start() {
        playButton.setImageResource(R.drawable.bt_pause);
    }

    @Override
    public void play() {
        // Same image as start: both mean playback is under way, so the button offers pause.
        playButton.setImageResource(R.drawable.bt_pause);
    }
}
