/*
 * Clickable cell for a waterfall list that inflates its layout into itself, shows a company name
 * and holds FlowView logos added by the caller. setFlowTag must be called before the cell is
 * clicked, because a click reads the content id from the tag's bean to open the picture detail
 * screen; with no network it shows a short toast instead.
 */
package com.drabetro.group;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.R;
import com.drabetro.tool.Tool;

/**
 * 单个自适应的 View
 * 
 * 
 */
public class FlowNum extends LinearLayout implements View.OnClickListener {
  private TextView company_name;
  private LinearLayout mLinLogo;
  private FlowTag flowTag;

  // 从外部解析和布局这个视图
  public FlowNum(Context context) {
    super(context);
    // Passing true attaches the inflated views to this layout, so the findViewById calls below can
    // find them.
    LayoutInflater.from(context).inflate(R.layout.waterfall_item, this, true);
    company_name = (TextView) findViewById(R.id.company_name);
    mLinLogo = (LinearLayout) findViewById(R.id.item_linLogo);
    setOnClickListener(this);
  }

  public void setText_company(String company_name) {
    this.company_name.setText(company_name);
    this.onMeasure(this.getWidth(), this.getHeight());
  }

  public void setLogo(FlowView img) {
    mLinLogo.addView(img);
  }
  
  @Override
  public void onClick(View v) {
    Log.d("FlowView", "Click");
    if(Tool.isInternet(getContext())){
      Intent intent = new Intent();
      intent.putExtra("contentid",flowTag.getBean().getContentid());
      intent.setClass(getContext(), DrabeTroGroupPicsDetail.class);
      getContext().startActivity(intent);
    }else {
      Toast.makeText(getContext(), getContext().getString(R.string.net_isnot_response), Toast.LENGTH_SHORT).show();
    }
  }

  public FlowTag getFlowTag() {
    return flowTag;
  }

  public void setFlowTag(FlowTag flowTag) {
    this.flowTag = flowTag;
  }

}
