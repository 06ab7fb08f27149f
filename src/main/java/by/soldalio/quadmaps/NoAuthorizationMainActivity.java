/*
 * Hosts the sign-in flow with the toolbar hidden and the drawer locked. On start it restores
 * settings. If a non-empty security token is stored and remember-me is set, it opens MainActivity
 * and finishes; otherwise it shows AuthorizationFragment. Activity results are forwarded to the
 * fragment tagged socialNetworkAuthorizationTag, and back presses depend on the fragment manager's
 * back stack.
 */
package by.soldalio.quadmaps;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import by.soldalio.quadmaps.fragments.AuthorizationFragment;
import by.soldalio.quadmaps.model.Settings;

public class NoAuthorizationMainActivity extends BaseFragmentNavigatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbar.setVisibility(View.GONE);
        // Locked closed so the drawer cannot be swiped open before sign-in.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void openDefaultFragment() {

        Settings settings = Settings.getInstance();
        settings.restore();

        String token = settings.getSecurityToken();
        if (token != null && !token.isEmpty() && settings.isRememberMe()) {
            openActivity(new Intent(getBaseContext(), MainActivity.class), false);
            // finish removes this activity, so pressing back in MainActivity does not return to
            // the sign-in screen.
            finish();
        } else {
            openFragment(AuthorizationFragment.class, false, null);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded by hand, so the social sign-in fragment receives them only if it
        // was added with exactly this tag.
        Fragment fragmentRegistration = getSupportFragmentManager().findFragmentByTag("socialNetworkAuthorizationTag");
        if (fragmentRegistration != null) {
            try {
                fragmentRegistration.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                // Exceptions thrown by the fragment while handling the result are logged and
                // swallowed rather than propagated.
                Log.e(NoAuthorizationMainActivity.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        // With an empty back stack, back closes the activity.
        if (fm.getBackStackEntryCount() < 1) {
            finish();
            return;
        }

        // When the fragment at index 1 is an AuthorizationFragment, every back stack entry is
        // popped inclusively and a fresh AuthorizationFragment is opened.
        if (fm.getFragments().get(1) instanceof AuthorizationFragment) {
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack(getSupportFragmentManager().getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            openFragment(AuthorizationFragment.class, false, null);
        } else {
            // Any other root: back leaves the top screen.
            fm.popBackStack();
        }

    }
}
