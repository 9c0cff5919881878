/*
 * Uploads one local file and two text fields to a URL as a multipart/form-data POST on a
 * background thread, showing a cancellable progress dialog meanwhile. doInBackground writes the
 * file part in 1 KB chunks, then the "fileExt" field and one field named by the caller, and reads
 * the whole reply into one string. onPostExecute parses that string as JSON and reports the
 * outcome to the Handler given through setHandler. setHandler has to be called before the task
 * finishes, or no message is sent.
 */
package com.pririlix.mobike.io;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pririlix.mobike.utils.CM;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAsynTask extends AsyncTask<String,Void,String> {
    private Dialog dg=null;
    /**
     * hand receives the result message; while it is null onPostExecute sends nothing.
     */
    private Context ct;private Handler hand;
    public UploadAsynTask(Context ct) {
        this.ct=ct;
    }

    @Override
    protected void onPreExecute() {

        dg=new ProgressDialog(ct);dg.setCancelable(true);
        dg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the background thread, and AsyncTask then skips
                // onPostExecute, so the handler gets no message.
                cancel(true);
            }
        });
        // Touching outside does not dismiss the dialog; only cancelling it (e.g. the back key)
        // stops the upload.
        dg.setCanceledOnTouchOutside(false);dg.show();
    }

    /**
     * @params
     * 0.地址 1.图片本地路径 2.fileExt的值 3.表单字段名 4.表单字段值**/
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection hc=null;DataOutputStream ds;String res;FileInputStream is=null;
        StringBuilder sb=new StringBuilder();
        try {
            // fn is the part after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a path with
            // no '/' is used whole. A missing file throws here, is caught, and an empty string is
            // returned.
            is=new FileInputStream(params[1]);String fn=params[1].substring(params[1].lastIndexOf("/")+1);
            String nextline="\r\n",prefix="--",boundary="*******";
            // The opening boundary line is kept so that each text part can reuse it.
            String multipartStart=prefix+boundary+nextline;
            URL host=new URL(params[0]);hc=(HttpURLConnection)host.openConnection();
            hc.setDoOutput(true);hc.setRequestMethod("POST");hc.setUseCaches(false);
            // The boundary in this header must match the body lines, which add the "--" prefix in
            // front of it.
            hc.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);hc.connect();
            ds=new DataOutputStream(new BufferedOutputStream(hc.getOutputStream()));
            //write begin
            ds.writeBytes(prefix+boundary+nextline);
            // The filename is encoded as UTF-8 bytes because writeBytes keeps only the low byte of
            // each char, which would garble non-ASCII names.
            ds.write(("Content-Disposition: form-data; name=\"imgStr\"; filename=\""+fn+"\""+nextline).getBytes("UTF-8"));
            ds.writeBytes("Content-Type: application/octet-stream"+nextline);
            ds.writeBytes("Content-Transfer-Encoding: binary"+nextline);ds.writeBytes(nextline);
            //write bytes
            int rd,bs= 1024;byte[] bt=new byte[bs];rd=is.read(bt);
            // The copy runs until read returns -1. For example, a 2500-byte file is sent as 1024,
            // 1024 and 452 bytes.
            while(rd>0){ds.write(bt,0,rd);rd=is.read(bt);}
            //write end
            ds.writeBytes(nextline);
            // The two arrays pair up: part 0 is "fileExt" with params[2], and part 1 is named
            // params[3] with value params[4].
            String[] nm={"fileExt",params[3]};String[] vl={params[2],params[4]};
            for(int i=0;i<2;i++) {
                ds.writeBytes(multipartStart);
                ds.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"",nm[i]) + nextline);
                ds.writeBytes("Content-Type: text/plain; charset=UTF-8"+nextline);
                ds.writeBytes("Content-Transfer-Encoding: 8bit" + nextline+nextline);
                ds.write((vl[i]+nextline).getBytes("UTF-8"));
            }
            // The boundary with a trailing "--" marks the end of the body.
            ds.writeBytes(prefix+boundary+prefix+nextline);
            // Flushing and closing push the buffered body out, and this has to happen before
            // getInputStream reads the reply.
            ds.flush();ds.close();
            //get response
            BufferedReader br=new BufferedReader(new InputStreamReader(hc.getInputStream(),"utf-8"));
            while((res=br.readLine())!=null) sb.append(res);
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            // 交出的空串或不全的回复在onPostExecute里报为失败
        } finally {
            // 成败都关掉进度框
            dg.dismiss();
            try{if(is!=null)is.close();}catch(IOException e){e.printStackTrace();}
            if(hc!=null)hc.disconnect();
        }
        return sb.toString();
    }

    /**
     * Has no body and is not called anywhere in this class.
     */
    private void writeBytes(){

    }

    @Override
    protected void onPostExecute(String s) {
        // An empty string means doInBackground failed before any reply line was read.
        if(!TextUtils.isEmpty(s)&&hand!=null){
            try {
                // wht stays CM.ERROR unless "error" equals -1. Only in that case is imgPath added
                // to the bundle.
                Bundle bd=new Bundle();int wht= CM.ERROR;
                JSONObject jb=new JSONObject(s);
                if(jb.getInt("error")==-1){
                    bd.putString("imgPath",jb.getString("imgPath"));wht=CM.SUCCESS;
                }
                // The server's "msg" goes out as the message obj on success and on error alike. If
                // "error" or "msg" is missing, a JSONException leads to an empty ERROR message
                // instead.
                Message ms=hand.obtainMessage(wht,jb.getString("msg"));
                ms.setData(bd);hand.sendMessage(ms);
            } catch (JSONException e) {
                e.printStackTrace();
                hand.sendEmptyMessage(CM.ERROR);
            }
        }else if(hand!=null){
            hand.sendEmptyMessage(CM.ERROR);
        }
    }
    public void setHandler(Handler hand){
        this.hand=hand;
    }
}
