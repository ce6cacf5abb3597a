/*
 * Runnable that handles a login reply on the store: it closes the progress dialog, then reports a
 * network error or a rejected login, or on success saves the account and rebuilds the online
 * listing.
 */
package com.lannoren.launcherbox;

import android.widget.Toast;

final class LoginResultRunnable implements Runnable {
    private OSLWPubStore store;

    LoginResultRunnable(OSLWPubStore store) {
        this.store = store;
    }

    @Override
    public final void run() {
        store.progressDialog.dismiss();
        // A null result map means no reply arrived, so a network warning is shown instead.
        if (store.loginResult == null)
        {
        	AppUtils.showAlert(store,store.getString(R.string.warning), R.drawable.warning,store.getString(R.string.neterr));
        }
        else
        {
            // Only a loginrsp value of "0" counts as success; any other value, including a missing
            // key, goes to the failure branch.
            if ("0".equals(store.loginResult.get("loginrsp"))) {
                String userName = store.userNameInput.getText().toString().trim();
                String password = store.passwordInput.getText().toString();
                store.userName = userName;
                store.password = password;
                AppUtils.saveAccount(store, userName, password);
                store.loadCategories();
                store.updateAccountState();
                store.updateStoreViews();
                store.initOnlineViews();
                // The online adapter is installed, activated and emptied, with paging reset,
                // before loadItems, so the fetched page starts a fresh list.
                store.setListAdapter(store.onlineAdapter);
                store.onlineAdapter.setActive(true);
                store.onlineAdapter.clearItems();
                store.onlineAdapter.resetPaging();
                store.loadItems(store.currentCategory, store.currentPage, store.onlineAdapter);
                store.refreshViews();
                store.loginView.refresh();
                Toast.makeText(store, (new StringBuilder(String.valueOf(store.getString(R.string.bymesize)))).append(" ").append(WallpaperEngine.screenWidth).append("x").append(WallpaperEngine.screenHeight).toString(), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(store, R.string.loginerr, Toast.LENGTH_LONG).show();
                store.showDialog(3);
            }
        }
    }
}
