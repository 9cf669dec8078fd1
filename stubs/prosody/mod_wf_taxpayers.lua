-- Stand-in for the link that hands each new XMPP account's taxpayer details to the WF server's user data (wfstandin reads them).
-- Keeps the attributes RegActivity registers with an account, as one JSON line of $PROSODY_DATA/taxpayers.jsonl, under the
-- names of stubs/wfserver-data.json's users; the account's password is its WF password.
local json = require "util.json";

local path = os.getenv("PROSODY_DATA") .. "/taxpayers.jsonl";

-- Runs before mod_register_ibr, which keeps only the standard fields.
module:hook("stanza/iq/jabber:iq:register:query", function(event)
	local query = event.stanza.tags[1];
	if event.stanza.attr.type ~= "set" then return; end
	local user = {};
	for _, field in ipairs(query.tags) do
		user[field.name] = field:get_text();
	end
	-- RegActivity marks a taxpayer's registration with extop cTaxpayer.
	if user.extop ~= "cTaxpayer" then return; end
	user.sfzh, user.ssds, user.fj, user.username = user.idcode, user.citydsname, user.fjname, nil;
	event.origin.taxpayer = user;
end, 10);

module:hook("user-registered", function(event)
	local user = event.session and event.session.taxpayer;
	if not user then return; end
	local file = assert(io.open(path, "a"));
	file:write(json.encode(user), "\n");
	file:close();
end);
