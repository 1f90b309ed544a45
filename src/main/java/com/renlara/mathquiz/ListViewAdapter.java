/*
 * Fills ListView rows from a list of ResultData records. The list is held by reference, so the
 * count and items follow it directly, and getView writes one record's name and amount into each
 * row.
 */
package com.renlara.mathquiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlara.mathquiz.database.ResultData;

import java.util.ArrayList;

/**
 * The wallet's winners list: a row each with the name and amount.
 */
public class ListViewAdapter extends BaseAdapter {

    ArrayList<ResultData> resultDataArrayList;
    Context context;

    public ListViewAdapter(ArrayList<ResultData> resultDataArrayList, Context context) {
        this.resultDataArrayList = resultDataArrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return resultDataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultDataArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the row layout only when the ListView offers no recycled row. A reused row
        // keeps its views and has both texts overwritten below, so no earlier record's values
        // remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_win, parent, false);
        }
        ResultData resultData = resultDataArrayList.get(position);
        ((TextView) convertView.findViewById(R.id.win_name)).setText(resultData.getName());
        ((TextView) convertView.findViewById(R.id.win_amt)).setText("$" + resultData.getWinAmt());
        return convertView;
    }
}
