package com.zenmetro.fragment;

import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.activity.home.ProductActivity;
import com.zenmetro.activity.user.AccountManagementActivity;
import com.zenmetro.activity.user.DeliveryAddressManageActivity;
import com.zenmetro.activity.user.FootprintActivity;
import com.zenmetro.activity.user.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class UserFragmentTest extends Screens {

    @Test
    public void theUserTabShowsTheLikedProductsAndOpensAProductAndTheAccountScreens() throws Exception {
        MainActivity main = userTab();
        RecyclerView like = (RecyclerView) main.findViewById(R.id.user_like_rv);
        assertEquals(3, like.getAdapter().getItemCount());
        TextView name = (TextView) like.getChildAt(0).findViewById(R.id.item_user_like_product_name_tv);
        assertEquals("新鲜苹果", name.getText().toString());
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.user_top_head_portrait_sdv)).getHierarchy()
                .getRoundingParams().getRoundAsCircle());

        tap(like.getChildAt(1));
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(5, product.getIntExtra("productID", -1));
        tap(main.findViewById(R.id.user_my_info_menu_account_management));
        next(main, AccountManagementActivity.class);
        tap(main.findViewById(R.id.user_my_info_menu_delivery_address));
        next(main, DeliveryAddressManageActivity.class);
        tap(main.findViewById(R.id.user_my_info_menu_footprint));
        next(main, FootprintActivity.class);
    }
}
