package woyou.aidlservice.jiuiv5;

// 打印服务执行结果回调（商米打印服务接口，只含本应用用到的方法）
interface ICallback {
    void onRunResult(boolean isSuccess);

    void onReturnString(String result);

    void onRaiseException(int code, String msg);

    void onPrintResult(int code, String msg);
}
