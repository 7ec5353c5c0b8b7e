/*
 * Tests the QR scanner opened from the home QR button by feeding its ZXingScannerView a generated
 * camera preview frame. scan waits until the view holds its camera child and a framing rectangle,
 * then sets the preview size on the camera's parameters. It passes a frame carrying a QR code of
 * the text to onPreviewFrame and idles the main looper so the handling of the scan runs. A shop
 * link with a domain starts ShopActivity for that shop, other text shows a 没有此店铺信息 toast, and the
 * scanner finishes in both cases.
 */
package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.fragment.HomeFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /** Camera preview size (landscape, as cameras deliver it). */
    private static final int W = 640, H = 480;

    @Test
    public void aShopCodeOpensThatShop() throws Exception {
        QRCodeScannerActivity scanner = scan("http://market.example/shop/toShop.do?domain=freshmart");
        Intent shop = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("freshmart", shop.getStringExtra("ShopTarget"));
        // TargetType must be 0; the default -1 tells a missing extra apart from a present one.
        assertEquals(0, shop.getIntExtra("TargetType", -1));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void anyOtherCodeSaysThereIsNoSuchShop() throws Exception {
        QRCodeScannerActivity scanner = scan("http://market.example/product.do?productID=3");
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertEquals("没有此店铺信息", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    /** Opens the scanner from the home QR button and shows its camera a frame holding a QR code of the text. */
    private static QRCodeScannerActivity scan(String text) throws Exception {
        MainActivity main = HomeFragmentTest.openHome();
        Intent intent = HomeFragmentTest.open(main, main.findViewById(R.id.home_top_menu_right_qrcode_imgbtn), QRCodeScannerActivity.class);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().get();
        final ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // the camera has opened and the viewfinder is laid out (portrait: the frame is turned to H x W)
                return view.getChildCount() > 0 && view.getFramingRectInPreview(H, W) != null;
            }
        });
        // The preview size set here is the one frame builds its buffer with, so the two describe
        // the same 640 by 480 layout.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);
        view.onPreviewFrame(frame(text), camera);
        // Idling the main looper runs whatever the scan posted, such as starting the shop or
        // showing the toast, before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    /** An NV21 frame: white, with the QR code's dark modules in the middle of the luminance plane. */
    private static byte[] frame(String text) throws Exception {
        // A 160 by 160 matrix fits well inside the 480-pixel frame height.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        // NV21 holds a full W * H luminance plane followed by interleaved chroma at a quarter
        // resolution, W * H / 2 bytes: 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // Luminance 255 makes the frame white, and chroma 128 is neutral, so the picture carries
        // no colour.
        Arrays.fill(nv21, 0, W * H, (byte) 255);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        // With a 160-wide matrix this centres the code at left = (640 - 160) / 2 = 240 and top =
        // (480 - 160) / 2 = 160.
        int left = (W - qr.getWidth()) / 2, top = (H - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Only the luminance plane is written, at row * W + column; each dark module
                    // is set to black while the chroma stays neutral.
                    nv21[(top + y) * W + left + x] = 0;
                }
            }
        }
        return nv21;
    }
}
