/*
 * Exercises the combined edit-text widget inside a Robolectric activity. Each test starts from a
 * field set up with the hint "hint" and a validator that returns -3 with "no spaces" for any text
 * holding a space, the strong level for eight or more characters, and 0 otherwise. Tests feed text
 * through setText, simulate a loss of focus by calling onFocusChange on the inner edit text, and
 * then read the under-hint text, the password-strength views and the left icon.
 */
package com.jaltatia.ipc.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltatia.tphome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPCommonEditTextCombineTest {
    private TPCommonEditTextCombine combine;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The activity is taken only after setup(), so the widget is built on a created, started
        // and resumed activity; each test gets a new widget from this method.
        combine = new TPCommonEditTextCombine(activity);
        // The hint passed here is the text that acceptedInputShowsTheHintAgain expects back under
        // the field once the error is gone.
        combine.setupEditText(true, "hint", 0);
        // Like the native checks: spaces are refused, length 8 and more is a strong password.
        combine.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                if (text.contains(" ")) {
                    return new SanityCheckResult(-3, "no spaces");
                }
                return new SanityCheckResult(text.length() >= 8 ? TPCommonEditTextCombine.LEVEL_STRONG : 0, "");
            }
        });
    }

    @Test
    public void refusedInputShowsTheCheckMessageWhenTheFieldIsLeft() {
        combine.setText("a b");
        // Focus loss is fired directly on the inner edit text with false. That is the moment a
        // negative validator result is expected to appear as the visible under-hint message.
        combine.getClearEditText().onFocusChange(combine.getClearEditText(), false);

        assertEquals(View.VISIBLE, combine.getUnderHintTv().getVisibility());
        assertEquals("no spaces", combine.getUnderHintTv().getText().toString());
    }

    @Test
    public void acceptedInputShowsTheHintAgain() {
        combine.setText("a b");
        combine.getClearEditText().onFocusChange(combine.getClearEditText(), false);
        // A second focus loss with valid text ("ab", which validates to 0) must replace the
        // earlier "no spaces" message with the original hint.
        combine.setText("ab");
        combine.getClearEditText().onFocusChange(combine.getClearEditText(), false);

        assertEquals("hint", combine.getUnderHintTv().getText().toString());
    }

    @Test
    public void aStrongPasswordShowsItsLevelWhileTyping() {
        // Eight characters meet the validator's length threshold. setText alone, with no focus
        // change, is expected to make the strength progress bar and its label visible.
        combine.setText("abcdefgh");

        View strong = combine.findViewById(com.jaltatia.tphome.R.id.common_edit_text_pwd_strong);
        assertEquals(View.VISIBLE, combine.findViewById(com.jaltatia.tphome.R.id.common_edit_text_pwd_progress).getVisibility());
        assertEquals(View.VISIBLE, strong.getVisibility());
    }

    @Test
    public void clearingAnErrorPutsTheLeftIconBack() {
        // Only the first drawable given here matters to this test: it is the one expected back on
        // the left icon after showError and then clearError.
        combine.setLeftHintIcons(R.drawable.common_pwd_nor, R.drawable.common_pwd_act, R.drawable.common_pwd_err, 0);
        combine.showError("wrong password", R.color.white);
        combine.clearError();

        // Robolectric's drawable shadow records the resource a drawable was created from, so the
        // icon is compared by resource id and not by pixels.
        assertEquals(R.drawable.common_pwd_nor, shadowOf(combine.getLeftHintIv().getDrawable()).getCreatedFromResId());
    }
}
