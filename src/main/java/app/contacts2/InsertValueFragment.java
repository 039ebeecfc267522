/*
 * Shows an input screen for editing either the prefix or the suffix, chosen by an AffixType passed
 * in its arguments. newInstance stores the type in a bundle, onCreate reads it back, and
 * onViewCreated prefills the field from MainActivity preferences, opens the keyboard and wires the
 * buttons. Save logs an analytics event with the typed text and passes the text to the hosting
 * ImpostazioniActivity, while close passes null. The host must be an ImpostazioniActivity, or the
 * casts in both button handlers fail.
 */
package app.contacts2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.contacts.AffixType;

import app.util.CallUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.material.textfield.TextInputEditText;

import it.cymeren.prefissoAziendale.ImpostazioniActivity;
import it.cymeren.prefissoAziendale.MainActivity;
import it.cymeren.prefissoAziendale.R;

public class InsertValueFragment extends Fragment {

    private TextView titleView;
    private TextView saveButton;
    private TextView closeButton;
    private TextInputEditText inputField;

    /**
     * Decides the preference keys, title and analytics event used. It is set only from the
     * arguments bundle and stays null if there are no arguments.
     */
    private AffixType type;

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The key is a string resource, so it must match the one newInstance uses to write the
            // bundle.
            type = (AffixType) args.getSerializable(getString(R.string.extra_tipologia_inserimento_alert));
        }
    }

    /**
     * Must run after the view exists, since requireView throws before that, and after onCreate has
     * set type. onViewCreated meets both conditions.
     */
    private void setupViews() {

        saveButton = requireView().findViewById(R.id.textViewSalva);
        closeButton = requireView().findViewById(R.id.textViewChiudi);
        inputField = requireView().findViewById(R.id.textInputInserisci);
        titleView = requireView().findViewById(R.id.textViewInserisci);

        inputField.requestFocus();

        CallUtils.showKeyboard(requireActivity(), inputField);


        // When the affix is enabled, the current "prefisso" value is shown. Otherwise
        // "old_prefisso" is shown, so a disabled prefix still offers its last value.
        if (type.equals(AffixType.PREFISSO)) {

            if (MainActivity.getInstance().getBooleanPreference("prefisso_abilitato", false)) {
                this.inputField.setText(MainActivity.getInstance().getStringPreference("prefisso", ""));
            } else {
                this.inputField.setText(MainActivity.getInstance().getStringPreference("old_prefisso", ""));
            }


            // Puts the cursor after the prefilled text so typing continues at the end.
            this.inputField.setSelection(this.inputField.getText().length());


            this.titleView.setText(getString(R.string.inserisci) + " " + getString(R.string.prefisso));
        } else {

            // Same choice as the prefix branch, using the suffix keys.
            if (MainActivity.getInstance().getBooleanPreference("suffisso_abilitato", false)) {
                this.inputField.setText(MainActivity.getInstance().getStringPreference("suffisso", ""));
            } else {
                this.inputField.setText(MainActivity.getInstance().getStringPreference("old_suffisso", ""));
            }


            this.inputField.setSelection(this.inputField.getText().length());



            this.titleView.setText(getString(R.string.inserisci) + " " + getString(R.string.suffisso));
        }


        // The event is logged before the value is handed over. Both branches differ only in the
        // event's name and attribute label.
        this.saveButton.setOnClickListener(v -> {

            if (type.equals(AffixType.PREFISSO)) {
                CallUtils.hideKeyboard(requireActivity());
                Answers analytics = Answers.getInstance();
                ContentViewEvent event = new ContentViewEvent();
                event.putContentType("ImpostazioniActivity");
                event.putContentName("Modifica prefisso");
                event.putCustomAttribute("Prefisso Selezionato", this.inputField.getText().toString());
                analytics.logContentView(event);
            } else {
                CallUtils.hideKeyboard(requireActivity());
                Answers analytics = Answers.getInstance();
                ContentViewEvent event = new ContentViewEvent();
                event.putContentType("ImpostazioniActivity");
                event.putContentName("Modifica suffisso");
                event.putCustomAttribute("Suffisso Selezionato", this.inputField.getText().toString());
                analytics.logContentView(event);
            }

            ((ImpostazioniActivity) this.requireActivity()).applyEditedValue(this.type, this.inputField.getText().toString());
        });


        // Null instead of text signals that no new value was entered.
        closeButton.setOnClickListener(v -> ((ImpostazioniActivity) this.requireActivity()).applyEditedValue(type, null));

    }

    /**
     * The context is needed only to resolve the bundle key's string resource.
     */
    public static InsertValueFragment newInstance(Context context, AffixType type) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(context.getString(R.string.extra_tipologia_inserimento_alert), type);

        InsertValueFragment fragment = new InsertValueFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    /**
     * onCreate runs before onViewCreated, so type is read before setupViews uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_insert_value, container, false);
    }


}
