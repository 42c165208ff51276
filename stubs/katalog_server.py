#!/usr/bin/env python3
"""Stand-in for the catalogue server that CariBarang asks when the setting katalogDariServer is on.

It answers GET /katalog?cari=&kategori=&limit=&offset= with one page of products, and what belongs
to them, from a local SQLite database laid out by src/main/resources/schema.sql (for example the
one filled with stubs/sample.sql). Python's standard library only.

    python3 stubs/katalog_server.py [database, default keikopos.db] [port, default 8765]
"""
import json
import sqlite3
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATABASE = sys.argv[1] if len(sys.argv) > 1 else "keikopos.db"
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8765


def halaman(cari, kategori, limit, offset):
    con = sqlite3.connect(DATABASE)
    con.row_factory = sqlite3.Row
    try:
        cocok = "(instr(lower(nama), lower(?)) > 0 OR instr(lower(kode), lower(?)) > 0) AND (? = '' OR tipe_produk = ?)"
        args = (cari, cari, kategori, kategori)
        total = con.execute(f"SELECT count(*) FROM barang WHERE {cocok}", args).fetchone()[0]
        items = con.execute(f"SELECT * FROM barang WHERE {cocok} ORDER BY nama LIMIT ? OFFSET ?", args + (limit, offset)).fetchall()
        kode = [b["kode"] for b in items]

        def milik(sql):
            return con.execute(sql.replace("?", ",".join("?" * len(kode))), kode).fetchall() if kode else []

        supplier = [b["kode_supplier"] for b in items if b["kode_supplier"]]
        return {
            "total": total,
            "items": [{"kode": b["kode"], "nama": b["nama"], "tipeProduk": b["tipe_produk"], "harga": b["harga"],
                       "hargaJual": b["harga_jual"]} for b in items],
            "stok": [{"kode": s["kode"], "lokasi": s["lokasi"], "stok": s["stok"], "isDeleted": s["is_deleted"]}
                     for s in milik("SELECT * FROM stok WHERE kode IN (?)")],
            "varian": [{"kodeBarang": v["kode_barang"], "nilai1": v["nilai1"], "nilai2": v["nilai2"], "stok": v["stok"]}
                       for v in milik("SELECT * FROM barang_varian WHERE kode_barang IN (?)")],
            "batch": [{"kodeBarang": b["kode_barang"], "noBatch": b["no_batch"], "lokasi": b["lokasi"], "stok": b["stok"],
                       "isDeleted": b["is_deleted"]} for b in milik("SELECT * FROM barang_batch WHERE kode_barang IN (?)")],
            "unit": [{"kodeBarang": u["kode_barang"], "status": u["status"], "stok": u["stok"], "isDeleted": u["is_deleted"]}
                     for u in milik("SELECT * FROM barang_unit WHERE kode_barang IN (?)")],
            "tipeProduk": sorted({b["tipe_produk"] for b in items if b["tipe_produk"]}),
            "supplierNama": {s["kode"]: s["nama"] or s["kode"] for s in con.execute(
                f"SELECT kode, nama FROM supplier WHERE kode IN ({','.join('?' * len(supplier))})", supplier)},
            "hargaPelanggan": [{"kodeBarang": h["kode_barang"], "tipe": h["tipe"], "harga": h["harga"]}
                               for h in milik("SELECT * FROM harga_pelanggan WHERE kode_barang IN (?)")],
        }
    finally:
        con.close()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/katalog":
            self.send_error(404)
            return
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = json.dumps(halaman(q.get("cari", ""), q.get("kategori", ""), int(q.get("limit", 20)),
                                  int(q.get("offset", 0)))).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    print(f"Server katalog di http://localhost:{PORT} dari {DATABASE}", flush=True)
    ThreadingHTTPServer(("localhost", PORT), Handler).serve_forever()
