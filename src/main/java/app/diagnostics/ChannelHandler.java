/*
 * Answers channel calls by the name in c.method, with kind choosing the target: 0 drives a
 * LogExporter's export and file-open flow, and any other value drives a SubtitleImportManager's
 * picker. Each operation either replies at once through callback, or stores callback in the state
 * object and starts a system document activity (request code 7104 for logs, 7105 for subtitles). A
 * stored callback doubles as a busy flag that later calls check. Unknown names get
 * callback.notImplemented().
 */
package app.diagnostics;

import android.content.Intent;

import com.zennetra.player.MainActivity;

import java.io.File;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Handles log export, document picking and subtitle import calls. */
public final class ChannelHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final Object state;
    public final MainActivity activity;
    public ChannelHandler(Object a,MainActivity b,int c){kind=c;state=a;activity=b;}

    @Override public final void onMethodCall(MethodCall c,MethodChannel.Result callback){switch(kind){
    case 0:{LogExporter l=(LogExporter)state;
	int requestCode=MainActivity.REQUEST_CODE_EXPORT_CRASH_LOG;
	String r;try{switch(r=c.method){case"prepare":
        if(l.tempFile!=null||l.resultCallback!=null){
            callback.error("busy","已有日志正在导出",null);return;
        }
        File temp=File.createTempFile("zennetra-log-",".txt",activity.getCacheDir());
        l.tempFile=temp;
        callback.success(temp.getAbsolutePath());
        return;
    case"save":case"saveSettings":case"saveFeedbackArchive":
	    if(l.resultCallback!=null||l.tempFile==null||!l.tempFile.isFile()){
            callback.error("unavailable","日志文件尚未准备好",null);return;
        }
        String n=(String)c.arguments,t="application/zip",ex=".zip";
	    boolean s=r.equals("saveSettings");
	    boolean z=r.equals("saveFeedbackArchive");
	    // saveSettings requires .json, saveFeedbackArchive .zip and save .txt. The name in c.arguments
	    // must end with that extension and contain no slash or backslash.
	    if(s){t="application/json";ex=".json";}else if(!z){t="text/plain";ex=".txt";}
        if(n==null||n.contains("/")||n.contains("\\")||!n.endsWith(ex)){
            callback.error("name","日志文件名无效",null);return;
        }
        Intent i=new Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType(t).putExtra(Intent.EXTRA_TITLE,n);
        l.resultCallback=callback;
        activity.startActivityForResult(i,requestCode);
        return;
    case"discard":
        if(l.resultCallback==null&&l.tempFile!=null){
            l.tempFile.delete();
            l.tempFile=null;
        }
        callback.success(null);
        return;
    case"openScreenshot":case"openSettings":
	    if(l.resultCallback!=null||l.tempFile!=null){
            callback.error("busy","已有文件操作正在进行",null);return;
        }
        // pending records whether an image was requested, and readMode tells the error path below
        // which error code and message to use.
        l.pending=r.equals("openScreenshot");
        Intent input=new Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(l.pending?"image/*":"*/*");
        l.readMode=true;
        l.resultCallback=callback;
        activity.startActivityForResult(input,requestCode);
        return;
    default:callback.notImplemented();}}catch(Exception e){
        // Any exception, including a failed temp-file creation or launch, resets the exporter and
        // deletes the temp file so a later prepare can start over.
        boolean read=l.readMode;l.readMode=false;l.pending=false;l.resultCallback=null;
    if(l.tempFile!=null){l.tempFile.delete();l.tempFile=null;}
    callback.error(read?"read":"export",read?"无法打开文件选择窗口":"无法打开保存窗口，请使用分段复制",null);}return;}

	    default:SubtitleImportManager m=(SubtitleImportManager)state;try{String o=c.method;
		    boolean p=o.equals("pickDanmaku");
	    // Only files listed in importedFiles, compared by canonical path, are deleted; release
	    // replies success even for an unknown file.
	    if(o.equals("release")){File r=new File((String)c.arguments).getCanonicalFile();
        if(m.importedFiles.remove(r))r.delete();callback.success(null);return;}
	    if(!o.equals("pick")&&!p){callback.notImplemented();return;}
	    if(m.listener!=null){callback.error("busy","已有字幕正在导入",null);return;}
	    // active is true for pickDanmaku and false for pick. On failure, the catch clears listener
	    // only if it is this call's callback, so another import's listener is never dropped.
	    m.active=p;m.listener=callback;
        Intent i=new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(
            Intent.CATEGORY_OPENABLE).setType("*/*");
	    activity.startActivityForResult(i,MainActivity.REQUEST_CODE_IMPORT_SUBTITLE);}catch(Exception e)
	    {if(m.listener==callback)m.listener=null;callback.error("subtitle",
			    "无法打开字幕文件，请重试",null);}}}
}
