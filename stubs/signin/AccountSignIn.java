// Stand-in for Google sign-in (choosing the Google account that Google Fit reads). Sign-in is a
// remote service and is not here: the account is the phone's first Google account, else a local one.
package signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountSignIn {

    public static String chooseAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : "local";
    }
}
