/*
 * Screen that lists the change log rows passed in its start intent and plays the intent's end
 * animation as it closes.
 */
package com.bralavan.usefulthings.utils.others.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralavan.usefulthings.R;
import com.bralavan.usefulthings.utils.others.model.DialogAnimation;
import com.bralavan.usefulthings.utils.others.model.Item;

import java.util.ArrayList;

/**
 * Lists the change log items that CChangeLogDialog hands on, each header followed by its changes.
 */
public class ChangesActivity extends AppCompatActivity {

    private DialogAnimation endAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changes);

        // The extra keys must match the ones the dialog sets; the rows arrive already flattened,
        // each header followed by its changes.
        ArrayList<Item> items = getIntent().getParcelableArrayListExtra("changeLogItems");
        endAnim = (DialogAnimation) getIntent().getSerializableExtra("endAnim");

        ListView list = findViewById(R.id.changes_list);
        // ArrayAdapter shows each row's toString, so all row formatting lives in the item classes.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the end animation chosen on the dialog while this screen closes.
        if (endAnim != null) {
            // Must run after super.finish(), since a transition override applies only to the
            // finish or start call just before it.
            overridePendingTransition(endAnim.getStartAnim(), endAnim.getEndAnim());
        }
    }
}
