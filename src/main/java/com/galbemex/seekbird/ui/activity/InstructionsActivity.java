/*
 * A help screen that builds one expandable question row per entry in DataHelper's instruction
 * title list and appends each row to a container. Each row shows a Q number, the title and a
 * hidden answer. Tapping a row toggles the answer and the arrow icon, and the row's tag stores
 * whether it is open or closed.
 */
package com.galbemex.seekbird.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.helper.DataHelper;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.TitlebarHelper;

public class InstructionsActivity extends BaseActivity {

    private LinearLayout instructions_ll;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_instructions;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitlebarHelper.init(getAct(), getString(R.string.instructions));
        instructions_ll = findViewById(R.id.instructions_ll);
    }

    @Override
    protected void initData() {
        // The loop fetches both lists on every pass. The content list needs at least as many
        // entries as the title list, or get(i) throws.
        for (int i = 0; i < DataHelper.instructionsTitleList(this).size(); i++) {
            View instructionsView = LayoutInflater.from(getAct()).inflate(R.layout.item_instructions, null);
            LinearLayout item_ll = instructionsView.findViewById(R.id.item_ll);
            TextView questSerial_tv = instructionsView.findViewById(R.id.questSerial_tv);
            TextView questTilte_tv = instructionsView.findViewById(R.id.questTilte_tv);
            ImageView go_iv = instructionsView.findViewById(R.id.go_iv);
            TextView questContent_tv = instructionsView.findViewById(R.id.questContent_tv);
            item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag starts unset, so the first tap takes the else branch and opens the
                    // row; after that "1" means open and "0" means closed.
                    if ("1".equals(item_ll.getTag())) {
                        item_ll.setTag("0");
                        go_iv.setImageResource(R.mipmap.go);
                        questContent_tv.setVisibility(View.GONE);
                    } else {
                        item_ll.setTag("1");
                        go_iv.setImageResource(R.mipmap.open);
                        questContent_tv.setVisibility(View.VISIBLE);
                    }
                }
            });
            questTilte_tv.setText(DataHelper.instructionsTitleList(this).get(i));
            questContent_tv.setText(DataHelper.instructionsContentList(this).get(i));
            // Numbering starts at 1, so index 0 is shown as Q1.
            questSerial_tv.setText("Q" + (i + 1));
            instructions_ll.addView(instructionsView);
        }
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct())
                .initColorTitle(R.color.c_FFFFFF);
    }
}
