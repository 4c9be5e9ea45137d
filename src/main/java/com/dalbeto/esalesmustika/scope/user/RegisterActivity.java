/*
 * Runs user registration with three member tabs, a validated form and three required images
 * (profile, KTP, NPWP), then sends the data to the server only after the user accepts the terms
 * screen. Tab clicks in onClick set selectedTab and show or hide form sections. Image buttons go
 * through a storage-permission check to launchImagePicker, and onActivityResult stores each
 * accepted image path. Submitting validates the form into pendingParams and opens the terms screen
 * with request code 6. On acceptance, registerUser calls the endpoint for the selected tab, and
 * onFetchResult uploads the three images keyed by email, then finishes with the email as result.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.scope.terms.TermsAndConditionRegisterActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three tab buttons choose the member kind; the selected one is drawn at full alpha and
     * the others at 0.4.
     */
    Button tabButton1, tabButton2, tabButton3, submitButton;
    EditText nameInput, phoneInput, identityInput, emailInput, passwordInput, confirmPasswordInput, uplineInput, agentCodeInput, npwpInput, nikInput, bankAccountInput, bankNameInput, accountHolderInput;
    RadioButton memberTypeRadio1, memberTypeRadio2;
    ImageButton photoProfileButton, ktpButton, npwpButton;
    LinearLayout nikLayout, corporateLayout, memberTypeLayout, personalLayout, bankLayout, accountLayout, termsLayout;

    /**
     * Holds 1, 2 or 3 and is set only in onClick; it picks the sign-up endpoint in registerUser
     * and decides whether submitForm adds TipeMember.
     */
    private int selectedTab = 1;
    private final int defaultTab = 1;
    /**
     * Each stays empty until an image passes the size check in onActivityResult, so submitForm
     * reads an empty path as "no image chosen".
     */
    private String profilePhotoPath = "", ktpPhotoPath = "", npwpPhotoPath = "";
    /**
     * Built by submitForm and held while the terms screen is open, because registerUser can only
     * send it once that screen returns RESULT_OK.
     */
    private Bundle pendingParams;
    /**
     * The image button last tapped, kept so that a permission grant arriving later in
     * onRequestPermissionsResult opens the picker for the right slot.
     */
    private View pendingView;

    /**
     * Maps the tapped button to request code 1 (profile), 2 (KTP) or 3 (NPWP); onActivityResult
     * uses that code to choose which path field and preview to update, and any other view starts
     * nothing.
     */
    private void launchImagePicker(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if(view.equals(photoProfileButton))
            startActivityForResult(intent, 1);
        else if(view.equals(ktpButton))
            startActivityForResult(intent, 2);
        else if(view.equals(npwpButton))
            startActivityForResult(intent, 3);
    }

    /**
     * Tab 1 calls signUpInHouse, tab 2 signUpFreelance and tab 3 signUpAgent, all with calling
     * code 1, so onFetchResult handles every kind the same way; it relies on submitForm having
     * filled pendingParams first.
     */
    private void registerUser() {
        switch (selectedTab) {
            case 1:
                fetchData(1, ApiClient.getInstance().signUpInHouse(pendingParams), true);
                break;
            case 2:
                fetchData(1, ApiClient.getInstance().signUpFreelance(pendingParams), true);
                break;
            case 3:
                fetchData(1, ApiClient.getInstance().signUpAgent(pendingParams), true);
                break;
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query; getColumnIndexOrThrow
     * throws if that column is missing, and an empty cursor makes getString fail because
     * moveToFirst finds no row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Only calling code 1 is handled. Success needs three checks: result code 0, message exactly
     * "200 OK", and a JSON body whose Value is "1".
     */
    @Override
    protected void onFetchResult(int callingCode, ApiResult result, String status) {
        if(callingCode == 1) {
            JSONObject jsonObject;
            try {
                if(result.getCode() == 0 && result.getMessage().equals("200 OK")) {
                    jsonObject = new JSONObject(result.getData());

                    // On success the three uploads are started before finish, each with the typed
                    // email as its key. The caller gets RESULT_OK with the trimmed email under
                    // "Email".
                    if(jsonObject.getString("Value").equals("1") ) {
                        new UploadImageTask(this, "uploadImageProfile").execute("UploadProfil", emailInput.getText().toString(), profilePhotoPath);
                        new UploadImageTask(this, "uploadImageKtp").execute("UploadKTP", emailInput.getText().toString(), ktpPhotoPath);
                        new UploadImageTask(this, "uploadImageNpwp").execute("UploadNPWP", emailInput.getText().toString(), npwpPhotoPath);
                        Toast.makeText(getApplicationContext(), "Registrasi Sukses.", Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK, new Intent().putExtra("Email", emailInput.getText().toString().trim()));
                        finish();
                    } else {
                        // Any other Value is shown to the user as the server's own message, so the
                        // registration form stays open for correction.
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("Value"), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // The failure branch still parses the body as JSON before its first toast; if
                    // the body is not JSON, the exception is only logged and the user sees no
                    // toast at all.
                    jsonObject = new JSONObject(result.getData());
                    Toast.makeText(getApplicationContext(), "Something Wrong!! [" + status + "]", Toast.LENGTH_SHORT).show();

                    if (!jsonObject.getString("Value").isEmpty())
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("Value"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception | Error e) {
                // Parse errors, a missing "Value" key or any other throwable end here and are only
                // logged.
                Log.e(getLogTag(), Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before the findViewById lookups below, or they would all return
        // null.
        setContentView(getLayoutId());

        try {
            tabButton1 = findViewById(R.id._1_bttn_01);
            tabButton2 = findViewById(R.id._1_bttn_02);
            tabButton3 = findViewById(R.id._1_bttn_03);
            photoProfileButton = findViewById(R.id._1_imbt_10);
            ktpButton = findViewById(R.id._1_imbt_11);
            npwpButton = findViewById(R.id._1_imbt_12);
            // Each image button gets its own listener, which checks the storage permission before
            // opening the picker rather than calling launchImagePicker directly.
            photoProfileButton.setOnClickListener(createPermissionClickListener());
            ktpButton.setOnClickListener(createPermissionClickListener());
            npwpButton.setOnClickListener(createPermissionClickListener());
            submitButton = findViewById(R.id._1_bttn_04);
            tabButton1.setOnClickListener(this);
            tabButton2.setOnClickListener(this);
            tabButton3.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            // Starts with tab 1 highlighted, matching the initial value of selectedTab.
            tabButton2.setAlpha(0.4f);
            tabButton3.setAlpha(0.4f);
            nameInput = findViewById(R.id._1_edtx_01);
            phoneInput = findViewById(R.id._1_edtx_02);
            identityInput = findViewById(R.id._1_edtx_03);
            emailInput = findViewById(R.id._1_edtx_04);
            passwordInput = findViewById(R.id._1_edtx_05);
            confirmPasswordInput = findViewById(R.id._1_edtx_06);
            uplineInput = findViewById(R.id._1_edtx_07);
            agentCodeInput = findViewById(R.id._1_edtx_08);
            npwpInput = findViewById(R.id._1_edtx_13);
            nikInput = findViewById(R.id._1_edtx_14);
            bankAccountInput = findViewById(R.id._1_edtx_15);
            bankNameInput = findViewById(R.id._1_edtx_16);
            accountHolderInput = findViewById(R.id._1_edtx_17);
            memberTypeRadio1 = findViewById(R.id._1_rbtn_01);
            memberTypeRadio2 = findViewById(R.id._1_rbtn_02);
            nikLayout = findViewById(R.id._1_lily_07);
            corporateLayout = findViewById(R.id._1_lily_08);
            memberTypeLayout = findViewById(R.id._1_lily_09);
            personalLayout = findViewById(R.id._1_lily_14);
            bankLayout = findViewById(R.id._1_lily_15);
            accountLayout = findViewById(R.id._1_lily_16);
            termsLayout = findViewById(R.id._1_lily_17);
            // Default tab
            onClick(tabButton1);
        } catch (Exception | Error e) {
            // If any lookup or listener call throws, the fields after it stay null and later
            // clicks that touch them will fail.
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast. The order is:
     * name, phone, identity, email, password and confirmation, then the three images. Only when
     * all pass does it build the request Bundle and open the terms screen.
     */
    public void submitForm(boolean debug) {

        try {
            Toast toast;
            String nama = nameInput.getText().toString();
            if(nama.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "Nama tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            String phone = phoneInput.getText().toString();
            if(phone.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "Nomor Handphone tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // Accepts 10 to 12 characters. For example, "08123456789" (11) passes, while
            // "081234567" (9) and "0812345678901" (13) are rejected.
            if(phone.length() <10 || phone.length() >12) {
                toast = Toast.makeText(getApplicationContext(), "Nomor Handphone tidak valid.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            String identity = identityInput.getText().toString();

            if(identity.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "NoIdentitas tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // Only an upper bound applies: any non-empty identity of up to 16 characters passes,
            // so "1" is accepted and 17 characters are not.
            if(identity.length() > 16) {
                toast = Toast.makeText(getApplicationContext(), "NoIdentitas tidak boleh melebihi 16 digit.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            String email = emailInput.getText().toString();

            if(email.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "Email tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            String password = passwordInput.getText().toString();

            if(password.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "Password tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            String confirmPassword = confirmPasswordInput.getText().toString();

            if(confirmPassword.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "Konfirmasi Password tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // Compares the plain texts; the hashing helper is applied only afterwards, when the
            // Bundle is filled.
            if(!password.equals(confirmPassword)) {
                toast = Toast.makeText(getApplicationContext(), "Konfirmasi Password tidak sama.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // A picked image that failed the size check never sets its path, so the form stays
            // blocked here until a smaller image is chosen.
            if(profilePhotoPath.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "Foto Profil tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            if(ktpPhotoPath.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "KTP tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            if(npwpPhotoPath.isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), "NPWP tidak boleh kosong.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            String nik = nikInput.getText().toString();
            String upline = uplineInput.getText().toString();
            String agentCode = agentCodeInput.getText().toString();

            String npwp = npwpInput.getText().toString();

            String bankAccount = bankAccountInput.getText().toString();
            String bankName = bankNameInput.getText().toString();
            String accountHolder = accountHolderInput.getText().toString();

            Bundle params = new Bundle();
            params.putString("Nama", nama);
            params.putString("NoHP", phone);
            params.putString("NoIdentitas", identity);
            params.putString("Email", email);
            // Both the password and its confirmation go through the base class's md5 helper before
            // being sent; the plain text is not put in the Bundle.
            params.putString("Password", md5(password));
            params.putString("KonfirmPassword", md5(confirmPassword));
            params.putString("NPWP", npwp);
            params.putString("NoRek", bankAccount);
            params.putString("RekBank", bankName);
            params.putString("RekBank", bankName);
            params.putString("RekAN", accountHolder);
            // NIK is sent only while its section is visible, which onClick allows only on tab 2;
            // on tabs 1 and 3 the value "0" is sent instead.
            params.putString("NIK", nikLayout.getVisibility() == View.VISIBLE ? nik : "0");
            params.putString("Upline", upline);
            params.putString("KodePersAgent", agentCode);

            // Member type applies only to tab 2: radio 1 gives "1", radio 2 gives "2", and with
            // neither checked the value stays "0" and submission stops.
            if(selectedTab == 2) {
                String memberType = "0";
                if(memberTypeRadio1.isChecked())
                    memberType = "1";
                else if(memberTypeRadio2.isChecked())
                    memberType = "2";

                if (memberType.equals("0")) {
                    toast = Toast.makeText(getApplicationContext(), "Harap Pilih Tipe Member.", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                params.putString("TipeMember", memberType);
            }

            // Stored, not sent yet: sending waits for the terms screen's answer under request code
            // 6.
            pendingParams = params;

            Intent nextIntent = new Intent(RegisterActivity.this, TermsAndConditionRegisterActivity.class);
            startActivityForResult(nextIntent, 6);

        } catch (Exception e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        } catch (Error er) {
            Log.e(getLogTag(), Log.getStackTraceString(er));
        }
    }

    @Override
    protected String getLogTag() {
        return "RegisterActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_user_regis;
    }

    /**
     * On API 21 and above, an ungranted READ_EXTERNAL_STORAGE triggers a request with code 1 in
     * both branches; otherwise, and on older versions, the picker opens at once. pendingView is
     * set first so a later grant can resume.
     */
    View.OnClickListener createPermissionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                pendingView = view;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(ContextCompat.checkSelfPermission(RegisterActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RegisterActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, 1);
                        } else {
                            ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    } else {
                        launchImagePicker(view);
                    }
                } else {
                    launchImagePicker(view);
                }
            }
        };
    }

    /**
     * Codes 1 to 3 run the same steps for the profile, KTP and NPWP slots; code 6 is the answer
     * from the terms screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if(requestCode == 1) {
                // Profile Photo Picker
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        ImagePathResolver pathResolver = new ImagePathResolver();
                        String imagePath = pathResolver.resolve(RegisterActivity.this, selectedImage);
                        // BitmapFactory.decodeFile returns null for a file it cannot decode, so
                        // compress then throws; the catch below reports "Something went wrong" and
                        // the old path is kept.
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // The size limit is measured on a quality-100 JPEG re-encoding, not on the
                        // file itself. The path stored below is the original file, not these
                        // bytes.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        byte[] fileData = bytes.toByteArray();

                        // The limit is 3,000,000 bytes: an encoding of 2,999,999 bytes is accepted
                        // and shown on the button, while one of 3,000,000 is rejected.
                        if(fileData.length < 3000000) {
                            profilePhotoPath = imagePath;
                            photoProfileButton.setImageBitmap(bitmap);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "File terlalu besar (max 3mb)", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(getLogTag(), Log.getStackTraceString(e));
                        Toast.makeText(RegisterActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Cancelling the picker leaves any previously accepted image and path
                    // unchanged.
                    Toast.makeText(RegisterActivity.this, "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
            }
            else if(requestCode == 2) {
                // KTP Photo Picker
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        ImagePathResolver pathResolver = new ImagePathResolver();
                        String imagePath = pathResolver.resolve(RegisterActivity.this, selectedImage);
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        byte[] fileData = bytes.toByteArray();

                        if(fileData.length < 3000000) {
                            ktpPhotoPath = imagePath;
                            ktpButton.setImageBitmap(bitmap);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "File terlalu besar (max 3mb)", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(getLogTag(), Log.getStackTraceString(e));
                        Toast.makeText(RegisterActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
            }
            else if(requestCode == 3) {
                // NPWP Photo Picker
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        ImagePathResolver pathResolver = new ImagePathResolver();
                        String imagePath = pathResolver.resolve(RegisterActivity.this, selectedImage);
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        byte[] fileData = bytes.toByteArray();

                        if(fileData.length < 3000000) {
                            npwpPhotoPath = imagePath;
                            npwpButton.setImageBitmap(bitmap);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "File terlalu besar (max 3mb)", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(getLogTag(), Log.getStackTraceString(e));
                        Toast.makeText(RegisterActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
            }
            else if(requestCode == 6) {
                // Only RESULT_OK triggers registration. Any other answer keeps pendingParams, and
                // the user can submit again to reopen the terms screen.
                if (resultCode == Activity.RESULT_OK)
                    registerUser();
                else
                    Toast.makeText(RegisterActivity.this, "Read the terms and condition then agree it!", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception | Error e) {
            Log.e("RegisterActivity", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View view) {
        // submitForm only validates and starts the terms screen, so the button is enabled again as
        // soon as that call returns.
        if(view.equals(submitButton)) {
            submitButton.setEnabled(false);
            submitForm(false);
            submitButton.setEnabled(true);
        }
        else if(view.equals(tabButton1)) {
            // Member Type
            tabButton1.setAlpha(1);
            // Tab 1 shows the personal, bank, account and terms sections and hides NIK, corporate
            // and member type.
            tabButton2.setAlpha(0.4f);
            tabButton3.setAlpha(0.4f);
            nikLayout.setVisibility(View.GONE);
            corporateLayout.setVisibility(View.GONE);
            memberTypeLayout.setVisibility(View.GONE);
            personalLayout.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.VISIBLE);
            termsLayout.setVisibility(View.VISIBLE);
            selectedTab = 1;
        }
        else if(view.equals(tabButton2)) {
            // Member Type
            tabButton2.setAlpha(1);
            tabButton1.setAlpha(0.4f);
            tabButton3.setAlpha(0.4f);
            // Tab 2 shows NIK, member type, bank, account and terms.
            nikLayout.setVisibility(View.VISIBLE);
            corporateLayout.setVisibility(View.GONE);
            memberTypeLayout.setVisibility(View.VISIBLE);
            personalLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.VISIBLE);
            termsLayout.setVisibility(View.VISIBLE);
            selectedTab = 2;
        }
        else if(view.equals(tabButton3)) {
            // Member Type
            tabButton3.setAlpha(1);
            tabButton2.setAlpha(0.4f);
            tabButton1.setAlpha(0.4f);
            // Tab 3 shows only the corporate section. Hidden inputs are still read and sent by
            // submitForm, except NIK.
            nikLayout.setVisibility(View.GONE);
            corporateLayout.setVisibility(View.VISIBLE);
            memberTypeLayout.setVisibility(View.GONE);
            personalLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
            termsLayout.setVisibility(View.GONE);
            selectedTab = 3;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 1, the storage request, is handled. The picker reopens for pendingView only
        // when the first permission is READ_EXTERNAL_STORAGE and it was granted; a denial does
        // nothing further.
        switch (requestCode) {
            case 1: {
                if (permissions.length > 0 && grantResults.length > 0
                        && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchImagePicker(pendingView);
                }
            }
        }
    }
}
