/*
 * Lets the user edit the stored security question and its answer. onCreate applies the theme,
 * pre-fills both fields from the "sharedpreferences" file and attaches watchers that show or hide
 * a blank-field warning as the user types. onClick checks the two fields in order and, when both
 * are non-empty, saves them under pref_question and pref_answer and closes the screen. The fields
 * and the two error labels are bound in onCreate and then read or toggled by onClick and the
 * watchers.
 */
package com.dev.tripexpensemanager.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.export.DateFormats;
import app.export.ExportUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dev.tripexpensemanager.R;

public class ActivitySecurityQuestionChange extends AppCompatActivity implements DateFormats, View.OnClickListener
{
    public EditText questionInput;
    public EditText answerInput;
    public Button submitButton;

    /**
     * These labels are made visible by onClick or the watchers, and only the watchers hide them
     * again once text is typed.
     */
    public TextView questionError;
    public TextView answerError;

    @Override
    public void onClick(View view)
    {
        // Only the submit button is handled here.
        if (view.getId() == R.id.btnSubmit)
        {
            String question = questionInput.getText().toString();
            String answer = answerInput.getText().toString();
            // The checks run in order, so one click flags at most one field: a blank question
            // hides any report about the answer. Only the exact empty string fails; a value of
            // spaces passes and is saved as typed.
            if (question.equals(""))
            {
                // The shake and the visible label point at the missing field, and nothing is
                // saved.
                questionInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                questionError.setVisibility(View.VISIBLE);
            }
            else if (answer.equals(""))
            {
                answerInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                answerError.setVisibility(View.VISIBLE);
            }
            else
            {
                // Both values are saved before finish() closes the screen; leaving with Up or back
                // instead keeps the old pair.
                ExportUtils.saveStringPreference(this, "pref_question", question);
                ExportUtils.saveStringPreference(this, "pref_answer", answer);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Apply the theme chosen in the settings
        int themeColorNumber = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        // Values 0 to 24 each select one style; any other value keeps the manifest theme. This
        // must come before setContentView.
        if (themeColorNumber == 0)
        {
            setTheme(R.style.AppThemeForAll);
        }
        if (themeColorNumber == 1)
        {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themeColorNumber == 2)
        {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themeColorNumber == 3)
        {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themeColorNumber == 4)
        {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themeColorNumber == 5)
        {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themeColorNumber == 6)
        {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themeColorNumber == 7)
        {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themeColorNumber == 8)
        {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themeColorNumber == 9)
        {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themeColorNumber == 10)
        {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themeColorNumber == 11)
        {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themeColorNumber == 12)
        {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themeColorNumber == 13)
        {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themeColorNumber == 14)
        {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themeColorNumber == 15)
        {
            setTheme(R.style.AppThemeForAll15);
        }
        if (themeColorNumber == 16)
        {
            setTheme(R.style.AppThemeForAll16);
        }
        if (themeColorNumber == 17)
        {
            setTheme(R.style.AppThemeForAll17);
        }
        if (themeColorNumber == 18)
        {
            setTheme(R.style.AppThemeForAll18);
        }
        if (themeColorNumber == 19)
        {
            setTheme(R.style.AppThemeForAll19);
        }
        if (themeColorNumber == 20)
        {
            setTheme(R.style.AppThemeForAll20);
        }
        if (themeColorNumber == 21)
        {
            setTheme(R.style.AppThemeForAll21);
        }
        if (themeColorNumber == 22)
        {
            setTheme(R.style.AppThemeForAll22);
        }
        if (themeColorNumber == 23)
        {
            setTheme(R.style.AppThemeForAll23);
        }
        if (themeColorNumber == 24)
        {
            setTheme(R.style.AppThemeForAll24);
        }
        // The activity_security_question layout is also used by the forgotten-passcode screen;
        // here both fields stay editable.
        setContentView(R.layout.activity_security_question);

        if (getSupportActionBar() != null)
        {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);                  
		}
        setTitle(getString(R.string.strSecurityQuestion));
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.strChangeSecurityQuestion));

        questionInput = (EditText) findViewById(R.id.editTextQuestion);
        answerInput = (EditText) findViewById(R.id.editTextAnswer);
        // Pre-filled with the saved pair, or left empty when none is stored. This runs before the
        // watchers are added, so filling the fields does not toggle the error labels.
        questionInput.setText(getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString("pref_question", ""));
        answerInput.setText(getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString("pref_answer", ""));

        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);

        questionError = (TextView) findViewById(R.id.textViewQuestionMustNotBeBlank);
        answerError = (TextView) findViewById(R.id.textViewAnswerMustNotBeBlank);

        // Live check: empty text shows the warning and any text hides it with INVISIBLE, which
        // keeps the label's space in the layout so the form does not shift while typing.
        questionInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    questionError.setVisibility(View.VISIBLE);
                }
                else
                {
                    questionError.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The answer field follows the same rule with its own label.
        answerInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    answerError.setVisibility(View.VISIBLE);
                }
                else
                {
                    answerError.setVisibility(View.INVISIBLE);
                }
            }
        });

        int colorBG = ExportUtils.getIntPreference(ActivitySecurityQuestionChange.this, "pref_app_theme_color_background", ContextCompat.getColor(ActivitySecurityQuestionChange.this, R.color.colorBackground));
        int colorPrimary = ContextCompat.getColor(ActivitySecurityQuestionChange.this, R.color.colorPrimary);
        // The button colour comes from pref_app_theme_color, with the colorPrimary resource as the
        // fallback when it is unset.
        int color = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color", colorPrimary);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layMain);
        layout.setBackgroundColor(colorBG);
        submitButton.setBackgroundColor(color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up closes the screen without saving.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
