package com.sydalor.cherysubscription.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.fragments.FragmentNotificationHystory;

/**
 * История уведомлений: показывает FragmentNotificationHystory. По возврату главное меню отмечает
 * все уведомления прочитанными.
 */
public class ActivityNotificationHystory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_hystory);

        // инициализация тулбара с кнопкой возврата
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, new FragmentNotificationHystory()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
