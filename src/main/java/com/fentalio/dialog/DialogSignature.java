/*
 * Lets the user sign on a handwriting view, uploads the signature under a .jpg-named key to Qiniu
 * cloud storage, and reports the outcome through DialogSignatureInterface. The constructor fixes a
 * random file name once; confirming captures the view, turns the bitmap into bytes and uploads
 * them under that name with the given token. Success returns the file name to the caller, capture
 * or upload failures return a message, and both paths close the dialog.
 */
package com.fentalio.dialog;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.fentalio.dqt.R;
import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.databinding.DialogSignatureBinding;
import com.fentalio.utils.ImageUtils;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.UUIDGenerator;
import com.flyco.dialog.widget.base.BaseDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

public class DialogSignature extends BaseDialog<DialogSignature> {

    private static final String TAG = "DialogSignature";

    DialogSignatureBinding binding;
    MainActivity context;
    String qiniuToken;
    String saveFileName;
    DialogSignatureInterface dialogSignatureInterface;
    public DialogSignature(MainActivity context, String qiniuToken, DialogSignatureInterface dialogSignatureInterface) {
        super(context);
        this.context = context;
        this.qiniuToken = qiniuToken;
        // Made once per dialog, so every upload from this instance uses the same key.
        saveFileName = UUIDGenerator.getUUID() + ".jpg";
        this.dialogSignatureInterface = dialogSignatureInterface;
    }

    @Override
    public View onCreateView() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.dialog_signature, null, false);
        return binding.getRoot();
    }

    @Override
    public void setUiBeforShow() {

        binding.tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        binding.tvResign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only wipes the strokes; the file name stays the same.
                binding.hwvSign.clear();
            }
        });

        binding.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no strokes nothing is uploaded and the dialog stays open for signing.
                if (binding.hwvSign.isSign()) {
                    try {
                        Bitmap bitmap = ImageUtils.captureView(binding.hwvSign);

                        // The result arrives later in complete(), not as a return value of put;
                        // the trailing null leaves the upload options at their defaults.
                        UploadManager uploadManager = new UploadManager();
                        //开始上传
                        uploadManager.put(ImageUtils.bitmapToBytes(bitmap), saveFileName, qiniuToken, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                                        if (info.isOK()) {
                                            // On success the dialog closes before onSignSuccess
                                            // receives the key the image was stored under.
                                            dismiss();
                                            LogUtil.d(TAG, "上传成功!" + response + "　" + info);
                                            dialogSignatureInterface.onSignSuccess(saveFileName);
                                        } else {
                                            LogUtil.d(TAG, "上传失败!" + response + "　" + info);
                                            // The failure text includes the ResponseInfo string,
                                            // which carries the reason the upload was refused.
                                            dialogSignatureInterface.onSignFailed("上传失败," + info);
                                            dismiss();
                                        }
                                    }
                                }, null
                        );
                    } catch (Throwable throwable) {
                        // Catches errors thrown while capturing or starting the upload; getMessage
                        // can be null, and that null goes to onSignFailed as is.
                        dismiss();
                        dialogSignatureInterface.onSignFailed(throwable.getMessage());
                        throwable.printStackTrace();
                    }
                } else {
                    context.showMsg("您没有签名~");
                }
            }
        });
    }

    public interface DialogSignatureInterface {
        void onSignFailed(String msg);
        void onSignSuccess(String saveFileName);
    }
}
