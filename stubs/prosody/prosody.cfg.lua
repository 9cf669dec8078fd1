-- Prosody, the real XMPP server (Debian's package), set up for this app on loopback only.
-- stubs/prosody/run starts it with PROSODY_DATA pointing at a folder of its own and PROSODY_STUBS at this one, for mod_wf_taxpayers.
data_path = os.getenv("PROSODY_DATA")
certificates = os.getenv("PROSODY_DATA")
run_as_root = true
daemonize = false
pidfile = os.getenv("PROSODY_DATA") .. "/prosody.pid"
log = { info = os.getenv("PROSODY_DATA") .. "/prosody.log" }
plugin_paths = { os.getenv("PROSODY_STUBS") }
modules_enabled = { "disco", "roster", "saslauth", "register", "ping", "wf_taxpayers" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
VirtualHost "localhost"
