/*
 * Lets the user pick an image and crop it with UCrop to the ratio and maximum size the caller
 * passed in, saving it under the caller's path with a .jpg or .png suffix. The caller's intent
 * supplies the base path and the target width and height under the params_data keys, and these are
 * kept across recreation. A picked image, or a random remote one, goes to startCrop, which adds
 * aspect options and then compression options taken from the on-screen controls. UCrop's result
 * returns through onActivityResult. There the output file is published in
 * SettingsActivity.croppedFile, shown in the preview, and RESULT_OK is set for the caller. A
 * gradient toggle is stored in AppPreferences and marked as changed.
 */
package com.elterio.hmmp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.AppPreferences;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class UCropSetActivity extends ThemedActivity {

    /**
     * Request code for the image picker; UCrop's own result arrives under UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_SELECT_PICTURE = 1;

    /**
     * Base output path without an extension, taken from the caller's "params_data" extra.
     */
    private String imagePath;
    /**
     * Target size in pixels. Each side defaults to 1 when the extra is absent, which gives a 1:1
     * ratio.
     */
    private int targetWidth, targetHeight;

    private ImageView previewView;
    private RadioGroup compressionGroup;
    private SeekBar qualitySeekBar;
    private TextView qualityText;

    private AppPreferences cropParams;

    private UCrop applyCropOptions(UCrop uCrop) {
        // With the value 3, the crop ratio and the maximum output size both come from the target
        // size. For example, a 1080x1920 screen gives a 9:16 crop capped at 1080x1920 pixels.
        int aspectRatio = 3;
        switch (aspectRatio) {
            case 1:
                uCrop = uCrop.useSourceImageAspectRatio();
                break;
            case 2:
                uCrop = uCrop.withAspectRatio(1.0f, 1.0f);
                break;
            case 3:
                uCrop = uCrop.withAspectRatio(targetWidth, targetHeight).withMaxResultSize(targetWidth, targetHeight);
                break;
            default:
                break;
        }

        return uCrop;
    }

    private void startCrop(Uri uri) {
        String destinationFileName = imagePath;

        // If no radio button is checked, the path gets no extension. setupControls checks JPEG at
        // startup, so the usual suffix is .jpg.
        switch (compressionGroup.getCheckedRadioButtonId()) {
            case R.id.radio_jpeg:
                destinationFileName += ".jpg";
                break;
            case R.id.radio_png:
                destinationFileName += ".png";
                break;
        }

        // UCrop writes to this file URI. The source can be a content URI from the picker or the
        // remote URL from the random button.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(destinationFileName)));
        uCrop = applyCropOptions(uCrop);
        uCrop = applyCompression(uCrop);

        uCrop.start(this);
    }

    private void showResult(Uri imageUri, File file) {
        // Clearing first makes ImageView reload when the new URI equals the one already shown,
        // since setImageURI skips an identical URI.
        previewView.setImageURI(null);
        previewView.setImageURI(imageUri);
        getSupportActionBar().setTitle("Result");
    }

    private UCrop applyCompression(UCrop uCrop) {
        UCrop.Options parameters = new UCrop.Options();

        // Any selection other than PNG produces JPEG.
        switch (compressionGroup.getCheckedRadioButtonId()) {
            case R.id.radio_png:
                parameters.setCompressionFormat(Bitmap.CompressFormat.PNG);
                break;
            default:
                parameters.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                break;
        }

        // Progress starts at 90 and is passed as the quality value. PNG output ignores quality,
        // which is why setupControls disables the seekbar unless JPEG is checked.
        parameters.setCompressionQuality(qualitySeekBar.getProgress());

        parameters.setHideBottomControls(false);
        parameters.setFreeStyleCropEnabled(false);

        uCrop = uCrop.withOptions(parameters);

        return uCrop;
    }

    private void showCropError(Intent data) {
        // getError returns the Throwable carried in the result intent. Results without one get the
        // generic toast.
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Toast.makeText(UCropSetActivity.this, R.string.ucrop_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(UCropSetActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void setupPreview() {
        previewView = (ImageView) findViewById(R.id.image_view_preview);

        // The preview background is the saved image path decoded as a bitmap, or the bundled bg
        // drawable when no path is stored.
        if (cropParams.getImagePath() != null) {
            Bitmap bmpBackground = BitmapFactory.decodeFile(cropParams.getImagePath());
            previewView.setBackground(new BitmapDrawable(getResources(), bmpBackground));
        } else {
            previewView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg));
        }

        final ImageView gradientView = (ImageView) findViewById(R.id.gradient_view);
        if (cropParams.isUcropGradientChecked()) {
            gradientView.setVisibility(View.VISIBLE);
        } else {
            gradientView.setVisibility (View.GONE);
        }

        final CheckBox box = (CheckBox) findViewById(R.id.checkbox);
        box.setChecked(cropParams.isUcropGradientChecked());
        // Toggling shows or hides the gradient overlay at once and persists both the flag and a
        // changed marker in AppPreferences.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gradientView.setVisibility(View.VISIBLE);
                } else {
                    gradientView.setVisibility (View.GONE);
                }
                cropParams.setUcropGradientChecked(isChecked);
                cropParams.setChanged(true);
            }
        });

        // A tap anywhere on the row flips the checkbox, which fires the listener above.
        findViewById(R.id.gradient_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.setChecked(!box.isChecked());
            }
        });
    }

    private void setupControls() {
        compressionGroup = (RadioGroup) findViewById(R.id.radio_group_compression_settings);
        qualitySeekBar = (SeekBar) findViewById(R.id.seekbar_quality);
        qualityText = (TextView) findViewById(R.id.text_view_quality);

        compressionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                qualitySeekBar.setEnabled(checkedId == R.id.radio_jpeg);
            }
        });

        // The radio listener is attached before this check, so the check also sets the seekbar's
        // enabled state.
        compressionGroup.check(R.id.radio_jpeg);
        qualitySeekBar.setProgress(90);

        // The label is set once here because setProgress ran before the seekbar listener was
        // attached.
        qualityText.setText(String.format(getString(R.string.format_quality_d), qualitySeekBar.getProgress()));
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                qualityText.setText(String.format(getString(R.string.format_quality_d), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.button_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage ();
            }
        });

        findViewById(R.id.button_random_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random random = new Random();
                int maxWidth = 1600, maxHeight = 1600;
                int minWidth = 800, minHeight = 800;
                // nextInt(801) returns 0..800, so each side falls between 800 and 1600 inclusive.
                // The resulting URL is handed to startCrop as the source image.
                int width = minWidth + random.nextInt(maxWidth - minWidth + 1);
                int height = minHeight + random.nextInt(maxHeight - minHeight + 1);
                startCrop(Uri.parse(String.format(Locale.getDefault(), "https://unsplash.it/%d/%d/?random", width, height)));
            }
        });
    }

    private void pickImage () {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled in this block. A failed crop comes back with
        // UCrop.RESULT_ERROR and is handled below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_PICTURE:
                    if (data.getData() != null) {
                        startCrop(data.getData());
                    } else
                        Toast.makeText(this, R.string.cannot_selected_image, Toast.LENGTH_SHORT).show();
                    break;
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(data);
                    // Stored statically for other screens to read. setResult then lets
                    // SettingsFragment record the setting for request 39.
                    SettingsActivity.croppedFile = new File(resultUri.getPath());
                    showResult(resultUri, SettingsActivity.croppedFile);
                    setResult(RESULT_OK);
                    break;
            }
        }

        if (resultCode == UCrop.RESULT_ERROR) {
            showCropError(data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows an ad only if one has already loaded from an earlier prepare call. The prepare at
        // the end of onCreate starts a load for later screens.
        AdManager.getInstance().showAd();

        setContentView(R.layout.activity_ucrop);

        // A first launch reads the caller's extras. After recreation, the values saved in
        // onSaveInstanceState are used instead.
        if (savedInstanceState == null) {
            imagePath = getIntent().getStringExtra("params_data");
            targetWidth = getIntent().getIntExtra("params_data1", 1);
            targetHeight = getIntent().getIntExtra("params_data2", 1);
        } else {
            imagePath = savedInstanceState.getString("params_data");
            targetWidth = savedInstanceState.getInt("params_data1", 1);
            targetHeight = savedInstanceState.getInt("params_data2", 1);
        }

        // Has to exist before setupPreview, which reads the image path and the gradient flag from
        // it.
        cropParams = new AppPreferences(this);

        setupPreview();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Has to run before any crop starts, because startCrop and applyCompression read the radio
        // group and seekbar assigned here.
        setupControls();
        AdManager.getInstance().prepare(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as the intent extras, so onCreate reads either source the same way.
        outState.putString("params_data", imagePath);
        outState.putInt("params_data1", targetWidth);
        outState.putInt("params_data2", targetHeight);
    }

}
