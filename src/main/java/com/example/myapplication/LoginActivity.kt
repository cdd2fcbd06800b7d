/*
 * Drives the login screen. onCreate binds the views, restores remembered values from the
 * LoginPrefs preferences, wires the project autocomplete and both buttons, then calls
 * fetchProjects. fetchProjects checks ProjectApi's return type by reflection before loading the
 * project list over Retrofit, then hands the data to ProjectListUpdater or, on an error, shows a
 * message and starts LoadProjectsRunnable. projectList is shared with the suggestion adapter and
 * ProjectFilter. saveCredentials writes the project in the "name (id)" text form, which onCreate
 * and parseProjectInput read back, and onLoginSuccess records the chosen project and moves on to
 * MainActivity.
 */
package com.example.myapplication

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.myapplication.DataBase.DatabaseHelper
import com.example.myapplication.Tool.AuthInterceptor
import com.example.myapplication.Tool.RetrofitClient
import com.example.myapplication.Tool.ShowError
import com.example.myapplication.api.ProjectApi
import com.example.myapplication.model.ApiResponse
import com.example.myapplication.model.Project

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.lang.reflect.Type
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import okhttp3.OkHttpClient

import java.net.SocketTimeoutException
import java.net.UnknownHostException

class LoginActivity : AppCompatActivity() {

    companion object {
        /**
         * Code passed with errors that carry no server code, as in encryptPassword.
         */
        const val DEFAULT_ERROR_CODE = 0

        @JvmStatic
        fun md5Hex(plainText: String): String {
            try {
                val md5 = MessageDigest.getInstance("MD5")
                val digest = md5.digest(plainText.toByteArray())
                val sb = StringBuilder()
                for (b in digest) {
                    // "and 0xFF" turns a signed byte into 0..255, so -5 becomes 251 and prints as
                    // "fb". A value below 16, such as 10, prints as the single digit "a" and gets
                    // the leading '0' below, giving "0a".
                    val hex = Integer.toHexString(b.toInt() and 0xFF)
                    if (hex.length == 1) {
                        sb.append('0')
                    }
                    sb.append(hex)
                }

                return sb.toString()

            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            }
        }
    }

    /**
     * Holds an account with its old and new passwords as one value.
     */
    class ChangePasswordRequest(val account: String, val oldPassword: String, val newPassword: String)

    lateinit var usernameInput: EditText
    lateinit var passwordInput: EditText
    lateinit var rememberCheckBox: CheckBox
    lateinit var clearProjectButton: Button
    lateinit var dbHelper: DatabaseHelper
    lateinit var prefs: SharedPreferences
    lateinit var projectInput: AutoCompleteTextView
    lateinit var projectAdapter: ArrayAdapter<Project>
    lateinit var selectedProjectNameView: TextView
    lateinit var selectedProjectIdView: TextView
    lateinit var loginButton: Button
    /**
     * Handler bound to the main thread, used to post error tasks from code that may run off it.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Pool of seven worker threads.
     */
    @JvmField val executor: ExecutorService = Executors.newFixedThreadPool(7)
    /**
     * Passed to RetrofitClient.getClient in fetchProjects. It starts empty, so the call made from
     * onCreate uses an empty token unless the field is set first.
     */
    @JvmField var token: String = ""
    /**
     * Backing list for the project suggestions. ProjectFilter copies it when the text is empty,
     * and parseProjectInput searches it.
     */
    @JvmField val projectList = ArrayList<Project>()
    @JvmField val errorHandler = ShowError(this)

    /**
     * The key is the middle 16 hex characters of md5Hex(key), taken as 16 ASCII bytes, so AES runs
     * with a 128-bit key. On any failure an error is posted and an empty string is returned, so
     * callers must treat "" as a failure.
     */
    fun encryptPassword(key: String, plainText: String): String {
        try {
            // 取 MD5 十六进制字符串的中间 16 位作为密钥
            val md5Key = md5Hex(key).substring(8, 24)
            // 创建 AES 密钥
            val keySpec = SecretKeySpec(md5Key.toByteArray(), "AES")
            // 初始化 AES 加密器（ECB 模式，PKCS#5 填充）
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, keySpec)
            // 加密
            val encryptedBytes = cipher.doFinal(plainText.toByteArray())
            // 编码为 Base64 字符串
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT).trim()
        } catch (e: Exception) {
            e.printStackTrace()
            val errorMessage = "加密密码错误:${e.message}"
            // Posted through mainHandler so the error is shown on the main thread even when this
            // runs on another thread.
            mainHandler.post(ShowError(this).ShowErrorTask(errorMessage,DEFAULT_ERROR_CODE))
            return ""
        }
    }

    /**
     * Saves the chosen project for the user in the database first, then passes the username,
     * password and project to MainActivity. finish removes the login screen from the back stack,
     * so Back does not return here.
     */
    fun onLoginSuccess(username: String, projectId: String, projectName: String, plainPassword: String) {
        dbHelper.updateUserProject(username, projectId, projectName)
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        // 登录成功后跳转到主页面
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("username", username)
        intent.putExtra("password", plainPassword)
        intent.putExtra("projectId", projectId)
        intent.putExtra("projectName", projectName)
        startActivity(intent)
        finish()
    }

    /**
     * Returns as soon as the call is queued, and one of the callbacks below runs later. No request
     * is made when checkApiDefinition fails.
     */
    fun fetchProjects() {
        try {
            if (!checkApiDefinition()) return
            // 初始化网络请求
            val clientBuilder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(AuthInterceptor(token))
            val api = RetrofitClient.getClient(token)
                .create(ProjectApi::class.java)
            api.getProjectList().enqueue(object : retrofit2.Callback<ApiResponse<List<Project>>> {
                override fun onResponse(
                    call: retrofit2.Call<ApiResponse<List<Project>>>,
                    response: retrofit2.Response<ApiResponse<List<Project>>>
                ) {
                    // isSuccessful means a 2xx status. The data list goes to ProjectListUpdater on
                    // the UI thread, with 1 as its last argument.
                    if (response.isSuccessful && response.body() != null) {
                        val data = response.body()!!.data
                        runOnUiThread(
                            ProjectListUpdater(
                                this@LoginActivity,
                                data,
                                1
                            )
                        )
                    } else {
                        // For example, a 500 status with the body "busy" gives "服务器响应错误: 500", a
                        // new line and then "busy". If reading the error body throws, a fixed note
                        // is appended instead.
                        var errorMsg = "服务器响应错误: ${response.code()}"
                        try {
                            response.errorBody()?.string()?.let {
                                errorMsg += "\n$it"
                            }
                        } catch (e: IOException) {
                            errorMsg += "\n无法读取错误详情"
                        }
                        runOnUiThread(
                            ShowError(this@LoginActivity).ShowErrorTask(
                                "API请求失败",
                                errorMsg
                            )
                        )
                        // After the error is shown, LoadProjectsRunnable runs on a new thread, the
                        // same step onFailure takes.
                        Thread(LoadProjectsRunnable(this@LoginActivity, 1)).start()
                    }
                }

                override fun onFailure(
                    call: retrofit2.Call<ApiResponse<List<Project>>>,
                    t: Throwable
                ) {
                    // Timeouts and unknown hosts get fixed hints in place of the raw exception
                    // message.
                    var errorMsg = "网络错误: ${t.message}"
                    if (t is SocketTimeoutException) {
                        errorMsg = "连接超时，请检查网络"
                    } else if (t is UnknownHostException) {
                        errorMsg = "无法解析主机，请检查URL"
                    }
                    runOnUiThread(
                        ShowError(this@LoginActivity).ShowErrorTask(
                            "网络连接失败",
                            errorMsg
                        )
                    )
                    Thread(LoadProjectsRunnable(this@LoginActivity, 1)).start()
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown while setting up the call land here. Errors that occur after
            // enqueue go to the callbacks instead.
            val errorMessage = when (e) {
                is IllegalArgumentException -> "参数错误: ${e.message}"
                is NullPointerException -> "空指针异常: ${e.message}"
                else -> "未知错误: ${e.javaClass.simpleName}"
            }
            runOnUiThread(
                ShowError(this@LoginActivity).ShowErrorTask(
                    "初始化失败",
                    errorMessage
                )
            )

            // 记录错误日志
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val timestamp = sdf.format(Date())
            val stackTrace = Log.getStackTraceString(e)
            val errorLog = "$timestamp\nError: ${e.javaClass.name}\nMessage: ${e.message}\nStack Trace:\n$stackTrace"

            try {
                // FileWriter opens the file in append mode, so each entry is added to
                // error_log.txt in the app's external files folder, with a blank line between
                // entries. A failed write is only logged to logcat.
                val file = File(getExternalFilesDir(null), "error_log.txt")
                val writer: Writer = FileWriter(file, true)
                writer.append(errorLog).append("\n\n")
                writer.close()
            } catch (fileError: IOException) {
                Log.e("FileLog", "无法写入错误日志", fileError)
            }
        }
    }

    /**
     * Returns (id, name). When the input has parentheses, the text inside the last pair is the id,
     * so "Alpha (P01)" gives ("P01", "Alpha"). Otherwise the first project in projectList whose
     * name or id equals the input exactly supplies both values. If nothing matches, the id is ""
     * and the input is kept as the name.
     */
    fun parseProjectInput(input: String): Pair<String, String> {
        val pattern = Pattern.compile(".*\\((.*)\\)")
        val matcher = pattern.matcher(input)
        return if (matcher.find()) {
            val projectId = matcher.group(1).trim()
            val projectName = input.replace("($projectId)", "").trim()
            Pair(projectId, projectName)
        } else {
            var foundId = ""
            var foundName = ""
            for (project in projectList) {
                if (project.projectName == input || project.projectId == input) {
                    foundId = project.projectId
                    foundName = project.projectName
                    break
                }
            }
            if (foundId.isNotEmpty()) Pair(foundId, foundName) else Pair(foundId, input)
        }
    }

    /**
     * When Remember is checked, this stores the username, the password and the project as "name
     * (id)", which is the form onCreate parses back. When it is unchecked, clear removes every key
     * in LoginPrefs, including the remember flag. apply writes in the background.
     */
    fun saveCredentials(username: String, password: String, projectName: String, projectId: String) {
        val editor = prefs.edit()
        if (rememberCheckBox.isChecked) {
            editor.putString("username", username)
            editor.putString("password", password)
            editor.putString("project", if (projectId.isNotEmpty()) "$projectName ($projectId)" else projectName)
            editor.putBoolean("remember", true)
        } else {
            editor.clear()
        }
        editor.apply()
    }

    /**
     * Compares the generic return type of ProjectApi.getProjectList, as text, with the exact
     * expected Call<ApiResponse<List<Project>>> signature. A mismatch posts LoginDialogTask with a
     * message showing both forms and returns false. If the method is missing, getMethod throws, an
     * error is shown, and the result is also false.
     */
    fun checkApiDefinition(): Boolean {
        return try {
            val apiClass = ProjectApi::class.java
            val method = apiClass.getMethod("getProjectList")
            val returnType: Type = method.genericReturnType
            val expectedType = "retrofit2.Call<com.example.myapplication.model.ApiResponse<java.util.List<com.example.myapplication.model.Project>>>"
            if (returnType.toString() != expectedType) {
                val message = buildString {
                    append("接口定义错误！\n\n")
                    append("当前定义:\n")
                    append(returnType.toString())
                    append("\n\n应修改为:\n")
                    append("@GET(\"project/list\")\n")
                    append("Call<ApiResponse<List<Project>>> getProjectList();")
                }
                Handler(Looper.getMainLooper()).post(LoginDialogTask(this, message, 0))
                false
            } else {
                true
            }
        } catch (e: Exception) {
            val message = e.message
            runOnUiThread(
                ShowError(this).ShowErrorTask(
                    "接口验证失败",
                    message
                )
            )
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        dbHelper = DatabaseHelper(this)
        prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE)

        usernameInput = findViewById(R.id.etUsername)
        passwordInput = findViewById(R.id.etPassword)
        projectInput = findViewById(R.id.etProject)
        rememberCheckBox = findViewById(R.id.cbRemember)
        loginButton = findViewById(R.id.btnLogin)
        clearProjectButton = findViewById(R.id.btnClearProject)
        selectedProjectNameView = findViewById(R.id.tvSelectedProjectName)
        selectedProjectIdView = findViewById(R.id.tvSelectedProjectId)
        // 初始化适配器并设置给自动补全文本框
        projectAdapter = ProjectSuggestAdapter(this, this, projectList)
        projectInput.setAdapter(projectAdapter)
        projectInput.threshold = 0 // 设置触发过滤的最小输入字符数
        // 设置下拉框样式（可选）
        projectInput.setDropDownBackgroundResource(android.R.color.white)
        // 处理项目选择
        projectInput.setOnItemClickListener { parent, view, position, id ->
            val selectedString = parent.adapter.getItem(position).toString()
            projectInput.setText(selectedString ?: "")
            // The selected item's text goes through parseProjectInput. If it has no parentheses,
            // the id comes from a projectList lookup or stays empty.
            val parsed = parseProjectInput(selectedString)
            val projectId = parsed.first
            val projectName = parsed.second
            selectedProjectNameView.text = "项目名称:$projectName"
            selectedProjectIdView.text = "项目ID:$projectId"
            projectInput.dismissDropDown()
        }


        // Both buttons share LoginButtonClickListener, and the constant chooses the action.
        clearProjectButton.setOnClickListener(LoginButtonClickListener(this,LoginButtonClickListener.BTN_CLEAR_PROJECT))

        // 登录按钮点击事件
        loginButton.setOnClickListener(LoginButtonClickListener(this,LoginButtonClickListener.BTN_LOGIN))

        // 如果已记住密码，预填充
        if (prefs.getBoolean("remember", false)) {
            val rememberedUsername = prefs.getString("username", "") ?: ""
            val rememberedPassword = prefs.getString("password", "") ?: ""
            val rememberedProject = prefs.getString("project", "") ?: ""

            usernameInput.setText(rememberedUsername)
            passwordInput.setText(rememberedPassword)
            projectInput.setText(rememberedProject)
            if (rememberedProject.isNotEmpty()) {
                try {
                    // lastIndexOf picks the final parentheses: "Alpha (P01)" gives start 6 and end
                    // 10, so the name is "Alpha" and the id is "P01". Text without a valid pair
                    // leaves both views unchanged.
                    val idStartIndex = rememberedProject.lastIndexOf("(")
                    val idEndIndex = rememberedProject.lastIndexOf(")")
                    if (idStartIndex != -1 && idEndIndex != -1 && idEndIndex > idStartIndex) {
                        val extractedName = rememberedProject.substring(0, idStartIndex).trim()
                        val extractedId = rememberedProject.substring(idStartIndex + 1, idEndIndex).trim()
                        selectedProjectNameView.text = "项目名称:$extractedName"
                        selectedProjectIdView.text = "项目ID:$extractedId"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    selectedProjectNameView.text = "解析错误"
                    selectedProjectIdView.text = ""
                }
            }
            // Keeping the box checked means the next saveCredentials stores the values again
            // instead of clearing them.
            rememberCheckBox.isChecked = true
        }

        // 登录页面一打开就异步加载项目列表
        fetchProjects()
    }
}
