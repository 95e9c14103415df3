package biz.norsavio.com.bl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class Doctor4PListActivityTest extends AppTest {

    private static String code(ListView doctors, int position) {
        return text(doctors.getAdapter().getView(position, null, doctors), R.id.doctor_4P_code_textView);
    }

    /** Opens the doctor's row, sends the code typed, comes back and waits for the list's reload. */
    private static String map(Doctor4PListActivity screen, ListView doctors, int position, String code) {
        doctors.getAdapter().getView(position, null, doctors).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        DoctorMappingActivity mapping = start(DoctorMappingActivity.class, request);
        assertEquals(text(doctors.getAdapter().getView(position, null, doctors), R.id.doctorname_4p_textView),
                text(mapping, R.id.txtDoctorName));
        type(mapping, R.id.edittext_4p_code, code);
        mapping.findViewById(R.id.button_save).performClick();
        waitFor("the server's answer", () -> snackText(mapping) != null);
        String message = snackText(mapping);
        mapping.onBackPressed();
        ShadowActivity result = shadowOf(mapping);
        Object shown = doctors.getAdapter();
        shadowOf(screen).receiveResult(request, result.getResultCode(), result.getResultIntent());
        waitFor("the list from the server", () -> doctors.getAdapter() != shown);
        return message;
    }

    private static ListView openDoctors(Doctor4PListActivity screen) {
        ListView doctors = screen.findViewById(R.id.listView);
        waitFor("the territory's doctors", () -> doctors.getAdapter() != null && doctors.getCount() == 2);
        return doctors;
    }

    @Test
    public void aNewCodeIsStoredAndShowsInTheListAfterComingBack() {
        signIn("field1", "field1pass");
        Doctor4PListActivity screen = Robolectric.buildActivity(Doctor4PListActivity.class).setup().get();
        ListView doctors = openDoctors(screen);
        assertEquals("Dr. Hasan Ali", text(doctors.getAdapter().getView(1, null, doctors), R.id.doctorname_4p_textView));
        assertEquals("1002", text(doctors.getAdapter().getView(1, null, doctors), R.id.doctor_id_textView));
        assertEquals("4P-B2", code(doctors, 1));

        assertEquals("4P code of Dr. Hasan Ali saved.", map(screen, doctors, 1, "4P-Z9"));
        assertEquals("4P-Z9", code(doctors, 1));
    }

    @Test
    public void anEmptyCodeShowsTheServersRefusalAndChangesNothing() {
        signIn("field1", "field1pass");
        Doctor4PListActivity screen = Robolectric.buildActivity(Doctor4PListActivity.class).setup().get();
        ListView doctors = openDoctors(screen);

        assertEquals("Please give the 4P code.", map(screen, doctors, 0, ""));
        assertEquals("4P-A1", code(doctors, 0));
    }
}
