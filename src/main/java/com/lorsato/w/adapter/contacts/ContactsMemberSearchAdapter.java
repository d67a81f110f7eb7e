/*
 * Shows a list of account search results, one row per AccountModel, with avatar, name, optional
 * remark and relation labels, and opens a member detail screen when a row is tapped. The adapter
 * keeps the caller's list reference, so clear and addData change that same list and then ask the
 * list view to redraw. getView reuses row views through a ViewHolder stored as the view tag and
 * resets every changing field on each bind, because a recycled row still carries the previous
 * account's state. A lookup in AccountBlockDao can override an account's stored relation type
 * before the labels are chosen.
 */
package com.lorsato.w.adapter.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.dao.AccountBlockDao;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <br>
 * 类描述: 成员搜索列表Adapter<br>
 */
public class ContactsMemberSearchAdapter extends BaseAdapter {

    /**
     * 列表数据
     */
    private List<AccountModel> data = new ArrayList<AccountModel>(0);

    /**
     * 上下文
     */
    private Context context;

    /**
     * <默认构造函数>
     */
    public ContactsMemberSearchAdapter(Context _context, List<AccountModel> _data) {
        context = _context;
        // The list is kept by reference, not copied, so changes the caller makes to it show up
        // here once the adapter is notified.
        data = _data;
    }

    /**
     * 清空列表
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     * 
     * @param list 列表数据
     */
    public void addData(List<AccountModel> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public AccountModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id does not follow an account across clear or
        // addData.
        return position;
    }

    private static class ViewHolder {
        ImageView avatarView;

        TextView realNameView;

        TextView remarkNameView;

        RelativeLayout itemView;

        TextView relationView;
        
        TextView relationView2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        AccountModel model = data.get(position);

        // Only a new row is inflated and has its child views looked up; a recycled row gets its
        // holder back from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_search_item_info, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.search_contact_image);
            viewHolder.remarkNameView = (TextView) convertView.findViewById(R.id.search_contact_remark_name);
            viewHolder.realNameView = (TextView) convertView.findViewById(R.id.search_contact_real_name);
            viewHolder.itemView = (RelativeLayout) convertView.findViewById(R.id.search_ll_item);
            viewHolder.relationView = (TextView) convertView.findViewById(R.id.search_item_tv_relation);
            viewHolder.relationView2 = (TextView) convertView.findViewById(R.id.search_item_tv_relation2);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar URL is built from the account id and the avatar version, so a new version
        // gives the image loader a new URL.
        String url = AvatarUtil.getSmallSizeAccountAvatarUrl(model.getAccountId(), model.getAvatarVersion());
        
        ImageLoaderUtil.getForeverSaveInstance().displayImage(url,viewHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptions());
        

        int relationType = model.getRelationType();

        // 判断是否拉黑状态 如果处于拉黑状态 特殊status 用于显示
        if (AccountBlockDao.isExistBlockAccountId(model.getAccountId())) {
            // A blocked account overrides its stored relation with 5, so the switch below picks
            // the row's labels from that value instead of the stored relation type.
            relationType = 5;
        }

        // Each branch sets the visibility of both label views, since a recycled row may have shown
        // either one; a mutual follow shows two labels, the leader text and the fans text.
        switch (relationType) {
            case ContactsGlobal.CONTACT_TYPE_FRIEND:
                viewHolder.relationView2.setVisibility(View.GONE);
                viewHolder.relationView.setVisibility(View.VISIBLE);
                viewHolder.relationView.setText(context.getString(R.string.contact_friend));
                break;

            case ContactsGlobal.CONTACT_TYPE_LEADER:
                viewHolder.relationView2.setVisibility(View.GONE);
                viewHolder.relationView.setVisibility(View.VISIBLE);
                viewHolder.relationView.setText(context.getString(R.string.contact_leader));
                
                break;

            case ContactsGlobal.CONTACT_TYPE_FANS:
                viewHolder.relationView2.setVisibility(View.GONE);
                viewHolder.relationView.setVisibility(View.VISIBLE);
                viewHolder.relationView.setText(context.getString(R.string.contact_fans));
                break;
                
            case ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH:
                viewHolder.relationView.setVisibility(View.VISIBLE);
                viewHolder.relationView2.setVisibility(View.VISIBLE);
                viewHolder.relationView.setText(context.getString(R.string.contact_leader));
                viewHolder.relationView2.setText(context.getString(R.string.contact_fans));
                break;

            // 成员在黑名单中的处理
            default:
                // Any value matching no case hides both labels.
                viewHolder.relationView.setVisibility(View.GONE);
                viewHolder.relationView2.setVisibility(View.GONE);
                break;
        }

        // The remark is hidden first so a recycled row does not keep another account's remark; it
        // is shown only when this account's remark is non-empty.
        viewHolder.remarkNameView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(model.getRemark())) {
            viewHolder.remarkNameView.setVisibility(View.VISIBLE);
            viewHolder.remarkNameView.setText(model.getRemark());
        }

        viewHolder.realNameView.setText(model.getName());
        // A new listener is set on every bind; it reads data.get(position) when tapped, so it
        // opens whatever account sits at that index at click time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MemberViewActivity.class);
                intent.putExtra("account_id", data.get(position).getAccountId());
                intent.putExtra("friend_leader_list_view", true);
                intent.putExtra("TYPE_OF_CONTACT_VIEW", 6);
                // The context is cast to Activity for the transition call on the next line, so the
                // adapter has to be built with an Activity context.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        return convertView;
    }
}
