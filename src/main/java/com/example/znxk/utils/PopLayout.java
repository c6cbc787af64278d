/*
 * A compound view: a LinearLayout that inflates its own children from a layout resource, looks up
 * five of them once in the constructor and exposes them through getters.
 */
package com.example.znxk.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.znxk.R;

public class PopLayout extends LinearLayout {
    private TextView popTitle;
    private TextView popKey;
    private TextView popValue;
    private ImageView popImg;
    private RelativeLayout popRl;

    public PopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        //填充布局文件
        LayoutInflater.from(context).inflate(R.layout.pop_view, this);
        popTitle = findViewById(R.id.pop_title);
        popKey = findViewById(R.id.pop_key);
        popValue = findViewById(R.id.pop_value);
        popImg = findViewById(R.id.pop_img);
        popRl = findViewById(R.id.pop_rl);
    }

    public TextView getPopKey(){
        return popKey;
    }

    public TextView getPopTitle(){
        return popTitle;
    }

    public TextView getPopValue(){
        return popValue;
    }

    public ImageView getPopImg(){
        return popImg;
    }

    /**
     * The getters return the live views, in the types PopTool's constructor takes, so callers
     * change text and images directly.
     */
    public RelativeLayout getPopRl(){ return popRl;}
}
