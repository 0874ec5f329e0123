package com.github.bravavio.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.bravavio.R
import com.github.bravavio.Settings
import com.github.bravavio.api.Api
import com.github.bravavio.api.ApiException
import com.github.bravavio.brief.BriefActivity
import com.github.bravavio.client.ApiClient
import com.github.bravavio.client.api.AuthApi
import com.github.bravavio.databinding.ActivityLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Checks the server URL, then logs in with username and password and opens the inbox. */
class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.checkurl.setOnClickListener { checkUrl() }
        binding.login.setOnClickListener { logIn() }
    }

    private fun auth(url: String) = ApiClient(url, null).createService(AuthApi::class.java)

    private fun checkUrl() {
        val url = binding.bravavioUrlEditext.text.toString().trim().trimEnd('/')
        binding.credentialGroup.visibility = View.GONE
        if (url.isEmpty()) {
            binding.bravavioUrl.error = "请输入服务器地址"
            return
        }
        binding.bravavioUrl.error = null
        binding.checkurl.visibility = View.GONE
        binding.checkurlProgress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val version = withContext(Dispatchers.IO) { runCatching { Api.execute(auth(url).version())["version"] } }
            binding.checkurlProgress.visibility = View.GONE
            binding.checkurl.visibility = View.VISIBLE
            version.onSuccess {
                this@LoginActivity.url = url
                Toast.makeText(this@LoginActivity, getString(R.string.found_bravavio_version, it), Toast.LENGTH_SHORT).show()
                binding.credentialGroup.visibility = View.VISIBLE
            }.onFailure { binding.bravavioUrl.error = getString(R.string.version_failed, url) }
        }
    }

    private fun logIn() {
        val credentials = mapOf(
            "username" to binding.usernameEditext.text.toString(),
            "password" to binding.passwordEditext.text.toString(),
            "name" to getString(R.string.app_name),
        )
        binding.login.visibility = View.GONE
        binding.loginProgress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val token = withContext(Dispatchers.IO) { runCatching { Api.execute(auth(url).login(credentials))["token"]!! } }
            binding.loginProgress.visibility = View.GONE
            binding.login.visibility = View.VISIBLE
            token.onSuccess {
                Settings(this@LoginActivity).apply { this.url = this@LoginActivity.url; this.token = it }
                startActivity(Intent(this@LoginActivity, BriefActivity::class.java))
                finish()
            }.onFailure {
                val wrong = (it as? ApiException)?.code == 401
                binding.password.error = getString(if (wrong) R.string.wronguserpw else R.string.version_failed, url)
            }
        }
    }
}
