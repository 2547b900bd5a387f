/*
 * Adapter that turns a list of photo comments into list rows, filling each row with the comment
 * text, a relative publish time and the user name. Items are appended with addItem or the whole
 * list is swapped with setCommentList. getCommentList hands back the live list, so changes made
 * through it show up directly in getCount and getView. getView ignores convertView and inflates a
 * new row on every call.
 */
package com.evleria.ugc2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.navi.R;
import com.evleria.ugc2.data.UGCCommentItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/* 
 *The content produced from this mode is all comments on the pictures in the share list
 *
*/
public class UGCCommentListAdapter extends BaseAdapter {
    
    /**
     * Used both to inflate rows and to read the screen width that caps the user name width.
     */
    private Context m_Context;
    
    // The collection of comments 
    private ArrayList<UGCCommentItem> m_Items;

    public UGCCommentListAdapter(Context context) {

        m_Context = context;
        // Starts empty, so getCount is 0 until addItem or setCommentList supplies data.
        m_Items = new ArrayList<UGCCommentItem>();
    }

    
    /* 
    Add a comment object to the collection
    *
    * @param item
    */
    public void addItem(UGCCommentItem item) {

        // No duplicate check is made here; callers can use hasItem first, which relies on
        // UGCCommentItem equality.
        m_Items.add(item);
    }

    @Override
    public int getCount() {
    
        return m_Items.size();
    }

    
    /* 
   *Get comment Object
    * 
    *param position
    */
    @Override
    public Object getItem(int position) {
        
        // Position must lie in 0..getCount()-1, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        return m_Items.get(position);
    }

    public long getItemId(int position) {
        
        // The id is just the position, so ids shift whenever items are inserted before a row.
        return position;
    }

    public ArrayList<UGCCommentItem> getCommentList() {
        
        // Returns the adapter's own list, not a copy.
        return m_Items;
    }

    public void setCommentList(ArrayList<UGCCommentItem> mItems) {
        
        // Only swaps the reference; notifyDataSetChanged is not called here, so the caller must
        // refresh the list view.
        m_Items = mItems;
    }   
    
    public boolean hasItem(UGCCommentItem item){
        return m_Items.contains(item);
    }
    
    /* 
     * Create a comment
     * 
     * param position
     * param convertView,
     * param parent
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Find the layout has been created in accordance with the layout comments
        View innerView = LayoutInflater.from(m_Context).inflate(R.layout.ugc_photocomments, null);
        
        //Take comment objects
        UGCCommentItem cmtItem = m_Items.get(position);
        // Write comments, the time and name
        if(cmtItem != null ){
            
            // Null or empty content leaves the layout's default text in place.
            if(cmtItem.getContent() != null && !cmtItem.getContent().equals("")) {
                
                TextView contentView = (TextView) innerView.findViewById(R.id.comment_content);
                contentView.setText(cmtItem.getContent());
            }
            
            if(cmtItem.getPublishTime() != null && !cmtItem.getPublishTime().equals("")){
                
                TextView commentTime = (TextView) innerView.findViewById(R.id.comment_time);
                // Stays 0 when parsing fails, so an unparsable time falls through every branch to
                // the "刚刚" label.
                long commentSpace = 0;
                try{
                       
                    // Expects slash-separated year/month/day followed by 24-hour hour:minute.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    Date result = sdf.parse(cmtItem.getPublishTime());
                    Date currentTime = new Date();
                    commentSpace=  currentTime.getTime() - result.getTime();
                }catch(ParseException exce){
            
                    exce.printStackTrace();
                }
                // To write time intervals of
                if(commentSpace / 1000 / 60 / 60 / 24 / 365 > 0){
                
                // Whole years in 365-day units; a gap of 400 days gives 400/365 = 1, shown as
                // "1年前".
                commentTime.setText(commentSpace / 1000 / 60 / 60 / 24 / 365 + "年前");
                } else if(commentSpace / 1000 / 60 / 60 / 24 / 30 > 0) {
                
                // Months are counted as 30 days, so a 45-day gap gives 45/30 = 1.
                commentTime.setText(commentSpace / 1000 / 60 / 60 / 24 / 30 + "月前");
                } else if(commentSpace / 1000 / 60 / 60 / 24 > 0) {
                
                commentTime.setText(commentSpace / 1000 / 60 / 60 / 24 + "天前");
                } else if(commentSpace / 1000 / 60 / 60 > 0) {
                
                commentTime.setText(commentSpace / 1000 / 60 / 60 + "小时前");
                } else if(commentSpace / 1000 / 60 > 30) {
                
                // Any gap of 31 to 59 minutes shows the fixed half-hour label, because a full hour
                // is caught by the branch above.
                commentTime.setText("半小时前");
                } else if(commentSpace / 1000 / 60 > 1) {
                
                // Gaps of 2 to 30 minutes show the minute count.
                commentTime.setText(commentSpace / 1000 / 60 + "分钟前");
                } else if(commentSpace / 1000 / 60 >= 0){
                
                // A gap of 0 or 1 whole minute shows "刚刚". Integer division truncates toward zero,
                // so a time up to a minute in the future also lands here.
                commentTime.setText("刚刚");
                }
                
            }

            if(cmtItem.getUsername() != null && !cmtItem.getUsername().equals("")){
                
                TextView usernameView = (TextView) innerView.findViewById(R.id.comment_username);
                // Limits the name to half the screen width in pixels.
                usernameView.setMaxWidth(m_Context.getResources().getDisplayMetrics().widthPixels/2);
                usernameView.setText(cmtItem.getUsername());
            }
        }
        return innerView;
    }
}
