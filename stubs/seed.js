// Seeds the Azurite table service (the stand-in for Azure Table storage) with the sample tables that the
// README's example and the tests read: Customers, Orders, Events and Big (1,205 entities, made here in code).
const { TableClient, AzureNamedKeyCredential } = require("@azure/data-tables");
const account = "devstoreaccount1";
const credential = new AzureNamedKeyCredential(account,
  "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==");

async function fill(table, entities) {
  const client = new TableClient(`http://127.0.0.1:10002/${account}`, table, credential, { allowInsecureConnection: true });
  await client.createTable();
  for (let i = 0; i < entities.length; i += 100) {
    await client.submitTransaction(entities.slice(i, i + 100).map((e) => ["create", e]));
  }
}

async function main() {
  await fill("Customers", [
    { partitionKey: "p", rowKey: "1", Name: "Ada", City: "London" },
    { partitionKey: "p", rowKey: "2", Name: "Grace", City: "Arlington" },
    { partitionKey: "p", rowKey: "3", Name: "Linus", City: "Helsinki" },
  ]);
  await fill("Orders", [
    { partitionKey: "p", rowKey: "1", Doc: '{"items":[{"price":1.5},{"price":2}]}' },
    { partitionKey: "p", rowKey: "2", Doc: '{"items":[{"price":4}]}' },
  ]);
  await fill("Events", [
    ["1", "2026-03-05T08:00:00Z", "a"], ["2", "2026-03-10T11:59:59Z", "b"],
    ["3", "2026-03-10T12:00:00Z", "b"], ["4", "2026-03-20T09:30:00Z", "c"],
  ].map(([rowKey, when, kind]) => ({ partitionKey: "p", rowKey, When: new Date(when), Kind: kind })));
  await fill("Big", Array.from({ length: 1205 }, (_, i) => ({ partitionKey: "p", rowKey: String(i).padStart(4, "0"), N: i })));
}

main().catch((e) => { console.error(e); process.exit(1); });
