/*
 * Checks that parsing a successful login fills the process-wide `Buyer` singleton and returns that
 * same instance.
 */
package com.zenmetro.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zenmetro.entity.user.Buyer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserJsonTest {

    @Test
    public void loginFillsTheSharedBuyer() throws Exception {
        Buyer before = Buyer.getInstance();
        Buyer buyer = new UserJson().parseLoginJson(
                "{\"resMsg\":\"0\",\"root\":{\"buyID\":42,\"userName\":\"demo\",\"emailAddress\":\"demo@example.com\"}}".getBytes());
        // `assertSame` requires the very object `getInstance()` gave earlier. The buyID 42 must
        // then read back as a long.
        assertSame(before, buyer);
        assertEquals(42L, (long) Buyer.getInstance().getBuyID());
        assertEquals("demo", Buyer.getInstance().getUserName());
    }
}
