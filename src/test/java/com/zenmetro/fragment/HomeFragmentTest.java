package com.zenmetro.fragment;

import static com.zenmetro.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.constant.Zenmetro;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HomeFragmentTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void homeShowsTheServedCarouselAndTilesAndLoadsTheSharedLookUps() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView content = (RecyclerView) main.findViewById(R.id.home_content_rv);
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                ViewPager carousel = (ViewPager) main.findViewById(R.id.header_home_announcement_vp);
                return content.getAdapter() != null && carousel != null && carousel.getAdapter() != null
                        && Zenmetro.I18N_PARAMETER_JSON != null && Zenmetro.classifies != null && Zenmetro.REGIONS != null;
            }
        });
        // the stand-in's Chinese carousel has three slides; the header, a tile per shop and product, one in-row carousel of brands
        assertEquals(3, ((ViewPager) main.findViewById(R.id.header_home_announcement_vp)).getAdapter().getCount());
        assertEquals(1 + 2 + 1 + 3, content.getAdapter().getItemCount());
        assertEquals("中国", Zenmetro.I18N_PARAMETER_JSON.getString(Zenmetro.REGIONS.get(0).getText()));
        assertTrue(Zenmetro.classifies.get(0).getClassifies().size() > 0);
    }
}
