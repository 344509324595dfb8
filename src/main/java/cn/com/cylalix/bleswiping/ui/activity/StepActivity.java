/*
 * Opens the shared analysis screen for exercise: it sets the analysis type to 0 and then titles
 * the screen "运动".
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

public class StepActivity extends AnalysisDataActivity {
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The type is set before super.onCreate, so it is already in place while the inherited
        // onCreate runs.
        setType(0);
        super.onCreate(savedInstanceState);

        title = (TextView) findViewById(R.id.tv_analysis_title);
        title.setText("运动");

    }
}
