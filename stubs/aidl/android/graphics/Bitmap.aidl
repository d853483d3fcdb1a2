package android.graphics;

// The framework's Bitmap is Parcelable; declared here so aidl can use it.
parcelable Bitmap;
