package app.ui.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorvono.ui.CommonBaseActivity;
import com.valbelix.sty.Iface.INavigation;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.UIBean;
import com.valbelix.sty.view.fragment.NavigationFragment;

/**
 * The home screen. It hosts the side menu, which is open when the screen starts.
 */
public class MainActivity extends CommonBaseActivity implements INavigation {

    private DrawerLayout drawerLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.nav_container);
        if (navigationFragment == null) {
            navigationFragment = new NavigationFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, navigationFragment).commit();
        }
        navigationFragment.setNavigationListener(this);
        if (savedInstanceState == null) {
            drawerLayout.openDrawer(GravityCompat.START, false);
        }
    }

    @Override
    public void onclick(UIBean.NavigateItemType type) {
        if (type == UIBean.NavigateItemType.HIDDEN) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
