/*
 * Shows a list of account beans in a RecyclerView, optionally framed by a header row and an
 * add-account row. With showHead true, getItemCount adds two rows, getItemViewType marks position
 * 0 as type 0, the position after the last account as type 2 and the rest as type 1, and binding
 * reads the account at position minus one. Each account row shows a name from getAccountTypeName
 * and the account text. The text is decrypted with RSA only when it is longer than 300 characters.
 * Delete opens a confirmation dialog, and confirming posts the account id to accountDelete,
 * removing that bean from the list on success.
 */
package drabelio.sino.jane.com.drabelio.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.mine.MineNewAccountActivity;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.mine.AccountItemBean;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.ui.AlertView;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.RSA;

import okhttp3.FormBody;

public class MineAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<AccountItemBean> arrayList;
    Context context;
    /**
     * Set only in the constructor. It decides whether positions are shifted by one for the header
     * and whether a trailing add row exists.
     */
    private boolean showHead;

    public MineAccountAdapter(Context context, ArrayList<AccountItemBean> arrayList, boolean showHead) {
        this.context = context;
        this.arrayList = arrayList;
        this.showHead = showHead;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The header reuses AccountViewHolder with its own layout, so only type 2 needs a
        // different holder class. Without a header, every row uses the plain account layout
        // whatever the viewType.
        if (showHead) {
            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_mine_account_head, viewGroup, false);
                return new AccountViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_mine_account_bottom, viewGroup, false);
                return new AddAccountViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_mine_account, viewGroup, false);
                return new AccountViewHolder(view);
            }
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mine_account, viewGroup, false);
            return new AccountViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (showHead) {
            // Type 0, the header, has no case and stays as inflated. With three accounts,
            // positions 1 to 3 bind arrayList entries 0 to 2, and position 4 is the add row.
            int type = getItemViewType(position);
            switch (type) {
                case 1:
                    try {
                        final AccountItemBean item = arrayList.get(position - 1);
                        AccountViewHolder accountHolder = (AccountViewHolder) viewHolder;
                        accountHolder.typeTv.setText(getAccountTypeName(item.getAccountTypeCode()));
                        String code = item.getAccount();
                        // Length alone decides decryption: an account string over 300 characters
                        // is treated as ciphertext, and a shorter one is shown unchanged. A null
                        // account throws here and is caught below.
                        if (code.length() > 300) {
                            accountHolder.accountTv.setText(RSA.decrypt(code));
                        } else {
                            accountHolder.accountTv.setText(code);
                        }
                        accountHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showUIDialog(item);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    AddAccountViewHolder addHolder = (AddAccountViewHolder) viewHolder;
                    addHolder.addTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The add row only opens MineNewAccountActivity and does not touch
                            // arrayList itself.
                            AndroidUtils.startActivity(context, MineNewAccountActivity.class, true);
                        }
                    });
                    break;
            }
        } else {
            // Without a header, positions map one to one onto arrayList, and the same
            // 300-character rule applies below.
            final AccountItemBean item = arrayList.get(position);
            AccountViewHolder accountHolder = (AccountViewHolder) viewHolder;
            accountHolder.typeTv.setText(getAccountTypeName(item.getAccountTypeCode()));
            String code = item.getAccount();
            if (code.length() > 300) {
                accountHolder.accountTv.setText(RSA.decrypt(code));
            } else {
                accountHolder.accountTv.setText(code);
            }
            accountHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUIDialog(item);
                }
            });
        }
    }

    private void showUIDialog(final AccountItemBean item) {
        // The bean is captured by the button listener. Cancel only dismisses, and confirm starts
        // the delete and dismisses at once without waiting for the server reply.
        final AlertView delDialog = new AlertView(context, "温馨提示", "是否删除该账号?");
        // Touching outside the dialog does not dismiss it, so one of its two buttons closes it.
        delDialog.setCanceledOnTouchOutside(false);
        delDialog.show();
        delDialog.setClicklistener(new AlertView.ClickListenerInterface() {
            @Override
            public void doLeft() {
                delDialog.dismiss();
            }

            @Override
            public void doRight() {
                deleteAccount(item);
                delDialog.dismiss();
            }
        });
    }

    private void deleteAccount(AccountItemBean bean) {
        // The progress dialog opened here is closed at the start of onNext, whatever status the
        // server returns.
        DialogUtil.showProgressDialog(context);
        // The id is sent as a UTF-8 form field named accountInfoId.
        FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                .add("accountInfoId", bean.getAccountInfoId())
                .build();
        // The request runs on the io scheduler and onNext runs on the Android main thread, so it
        // can touch the list, the adapter and toasts directly.
        RetrofitUtils.getInstance().getApi().accountDelete(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<String>>() {
                    @Override
                    public void onNext(BaseBean<String> stringBaseBean) {
                        DialogUtil.cancelProgressDialog();
                        // Status -2 shows the server message and logs out. Status 1 is success; any
                        // other status shows the server message and keeps the row.
                        if (stringBaseBean.getStatus() == -2) {
                            AndroidUtils.Toast(context, stringBaseBean.getMessage());
                            AndroidUtils.logout(context);
                        } else if (stringBaseBean.getStatus() == 1) {
                            AndroidUtils.Toast(context, "删除成功");
                            // The deleted account itself is removed, wherever the list now holds it,
                            // so an earlier delete or a reload meanwhile cannot shift it.
                            // notifyDataSetChanged rebinds every row.
                            arrayList.remove(bean);
                            notifyDataSetChanged();
                        } else {
                            AndroidUtils.Toast(context, stringBaseBean.getMessage());
                        }
                    }

                });
    }

    @Override
    public int getItemCount() {
        if (showHead) {
            // The two extra rows are the header at 0 and the add row at size + 1. An empty list
            // still gives 2 rows.
            return arrayList.size() + 2;
        } else {
            return arrayList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Computed whether or not showHead is set, but it only matters with a header: without one,
        // onCreateViewHolder ignores viewType and onBindViewHolder never calls this. With three
        // accounts, 0 gives 0, 4 gives 2, and 1 to 3 give 1.
        if (position == 0) {
            return 0;
        } else if (position == arrayList.size() + 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Serves both the header row and each account row.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {

        TextView typeTv;
        TextView accountTv;
        TextView deleteTv;

        public AccountViewHolder(View itemView) {
            super(itemView);
            typeTv = itemView.findViewById(R.id.tv_type);
            accountTv = itemView.findViewById(R.id.tv_account_name);
            deleteTv = itemView.findViewById(R.id.tv_delete);
        }
    }

    class AddAccountViewHolder extends RecyclerView.ViewHolder {

        TextView addTv;

        public AddAccountViewHolder(View itemView) {
            super(itemView);
            addTv = itemView.findViewById(R.id.tv_add_new_account);
        }
    }

    /**
     * Codes "1" to "9" map to platform names, and any other code, or none, gives an empty string.
     */
    private String getAccountTypeName(String accountType) {
        if (accountType == null) {
            return "";
        } else if (accountType.equals("1")) {
            return "天涯论坛";
        } else if (accountType.equals("2")) {
            return "新浪微博";
        } else if (accountType.equals("3")) {
            return "腾讯网";
        } else if (accountType.equals("4")) {
            return "新浪网";
        } else if (accountType.equals("5")) {
            return "搜狐网";
        } else if (accountType.equals("6")) {
            return "凤凰网";
        } else if (accountType.equals("7")) {
            return "百度帐号";
        } else if (accountType.equals("8")) {
            return "微信账号";
        } else if (accountType.equals("9")) {
            return "抖音账号";
        } else {
            return "";
        }
    }
}
