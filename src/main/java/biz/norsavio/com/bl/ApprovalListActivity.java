package biz.norsavio.com.bl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import biz.norsavio.com.bl.Adapter.ApprovalListAdapter;
import biz.norsavio.com.bl.BLL.ApprovalManager;
import biz.norsavio.com.bl.Models.BLApprovalApplication;
import biz.norsavio.com.bl.Models.User;

import java.util.List;

/**
 * The applications waiting for the signed-in approver; ApprovalListAdapter opens each one.
 */
public class ApprovalListActivity extends AppCompatActivity implements ApprovalManager.ApprovalListListener {

    private ListView listView;
    private ApprovalManager approvalManager;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        listView = findViewById(R.id.listView);
        approvalManager = new ApprovalManager(this);
        user = approvalManager.getSharedPrefs();
        loadApprovalList();
    }

    private void loadApprovalList() {
        approvalManager.loadApproveList(this, user.getUserID(), user.getCompanyCode(), "", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadApprovalList();
        }
    }

    @Override
    public void didApprovalLoad(List<BLApprovalApplication> approvalList) {
        listView.setAdapter(new ApprovalListAdapter(this, approvalList));
    }

    @Override
    public void didError(String message) {
        LoginActivity.showError(this, message);
    }
}
